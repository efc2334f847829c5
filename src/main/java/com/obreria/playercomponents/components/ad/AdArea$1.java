/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.obreria.playercomponents.components.ad;

class AdArea$1 {}
