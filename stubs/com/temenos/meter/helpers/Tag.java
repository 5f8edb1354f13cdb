/*
 * Stand-in for the outside com.temenos.meter library, which is not available to this build: a
 * gauge tag. The project only passes empty arrays of it.
 */
package com.temenos.meter.helpers;

public class Tag {
}
