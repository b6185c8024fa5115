/*
 * Subclasses FileProvider without adding any members, so it inherits all of its behaviour.
 */
package com.evsarix;

import android.support.v4.content.FileProvider;

public class UserPhotoProvider extends FileProvider {
   
}
