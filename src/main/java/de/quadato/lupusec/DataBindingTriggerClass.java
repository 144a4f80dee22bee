/*
 * Empty class that exists only to carry the BindingBuildInfo annotation.
 */
package de.quadato.lupusec;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {}
