/*
 * Joins CamView.Speaking and its PPT sub-interface; @Keep protects it from code shrinking.
 */
package de.quadato.common.types.camera;

import androidx.annotation.Keep;

@Keep
public interface PPTSpeaking extends CamView.Speaking, CamView.Speaking.PPT
{
}
