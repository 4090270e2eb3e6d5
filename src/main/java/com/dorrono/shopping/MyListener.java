/*
 * An empty interface; LandingPageSlider and VendorProfileSlider accept one in their constructors.
 */
package com.dorrono.shopping;

public interface MyListener {
}
