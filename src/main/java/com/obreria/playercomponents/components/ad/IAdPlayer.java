/*
 * Contract shared by the image and video players, so AdArea and the scheduler can attach, drive,
 * start, stop and snapshot either kind alike.
 */
package com.obreria.playercomponents.components.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obreria.models.programdata.ElementData;
import com.obreria.playercomponents.core.IDataProvider;

abstract interface IAdPlayer
{
  public abstract void play(String src);

  public abstract void stopEx();

  public abstract void startEx();

  public abstract void setData(ElementData data, IDataProvider provider);

  public abstract void doDraw(Canvas canvas);

  public abstract Bitmap getSnapshot();
}
