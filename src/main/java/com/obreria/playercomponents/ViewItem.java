/*
 * Pairs a navigation element view with its element id so focus can be found again after the list
 * is rebuilt.
 */
package com.obreria.playercomponents;

import android.view.View;

class ViewItem
{
    public String id;
    public View view;
}
