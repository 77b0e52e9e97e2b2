/*
 * Declares an empty class with no members that carries only the BindingBuildInfo annotation.
 */
package com.elletor.donottouch;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
