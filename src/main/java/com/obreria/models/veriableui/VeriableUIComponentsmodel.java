/*
 * Empty public class with no fields, methods or state.
 */
package com.obreria.models.veriableui;

public class VeriableUIComponentsmodel
{
}
