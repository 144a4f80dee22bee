/*
 * Joins CamView with Scalable and Translatable; @Keep protects it from code shrinking.
 */
package de.quadato.common.types.camera;

import androidx.annotation.Keep;

@Keep
public interface ScalableCamView extends CamView, CamView.Scalable, CamView.Scalable.Translatable
{
}
