/*
 * Empty class with no members, state or behaviour.
 */
package com.amazon.device.ads;

final class PlaceholderClass {
  
}
