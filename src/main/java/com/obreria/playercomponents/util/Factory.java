/*
 * Builds a lookup from element type to view class once, when the class loads, by reading the
 * ElementTypeAttribute of each class in VIEWS. createView finds the class by the lowercased type
 * and calls its Context constructor through reflection, so any failure comes back as null rather
 * than an exception. createLayout needs no table and matches its two names directly.
 */
package com.obreria.playercomponents.util;

import android.content.Context;

import com.obreria.playercomponents.annotation.ElementTypeAttribute;
import com.obreria.playercomponents.components.Audio;
import com.obreria.playercomponents.components.BackgroundView;
import com.obreria.playercomponents.components.CountDown;
import com.obreria.playercomponents.components.DateUI;
import com.obreria.playercomponents.components.Document;
import com.obreria.playercomponents.components.Flash;
import com.obreria.playercomponents.components.LangoInput;
import com.obreria.playercomponents.components.Launcher;
import com.obreria.playercomponents.components.Linked;
import com.obreria.playercomponents.components.LocalWeb;
import com.obreria.playercomponents.components.Navigate;
import com.obreria.playercomponents.components.Picture;
import com.obreria.playercomponents.components.StreamVideo;
import com.obreria.playercomponents.components.TaxiCall;
import com.obreria.playercomponents.components.Text;
import com.obreria.playercomponents.components.TimeUI;
import com.obreria.playercomponents.components.Video2;
import com.obreria.playercomponents.components.Web;
import com.obreria.playercomponents.components.WeekUI;
import com.obreria.playercomponents.components.ad.AdArea;
import com.obreria.playercomponents.components.facerecognition.Face;
import com.obreria.playercomponents.components.hybrid.Hybrid;
import com.obreria.playercomponents.components.rss.Rss;
import com.obreria.playercomponents.components.weather.Weather;
import com.obreria.playercomponents.core.ILayout;
import com.obreria.playercomponents.implement.BaseElementView;
import com.obreria.playercomponents.layout.Absolute;
import com.obreria.playercomponents.layout.Time;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates element views by their type (the type of their @ElementTypeAttribute) and container
 * layouts by name.
 */
public final class Factory {
	/**
	 * Listing a class here is what makes its type creatable; each class must carry
	 * ElementTypeAttribute and have a public constructor taking only a Context.
	 */
	private static final Class<?>[] VIEWS = { BackgroundView.class, Picture.class, Video2.class,
			Audio.class, Text.class, DateUI.class, TimeUI.class, WeekUI.class, CountDown.class,
			Web.class, LocalWeb.class, Flash.class, Document.class, Navigate.class, Launcher.class,
			Linked.class, StreamVideo.class, AdArea.class, TaxiCall.class, LangoInput.class,
			Weather.class, Rss.class, Hybrid.class, Face.class };

	/**
	 * Keys are the annotation types in lower case.
	 */
	private static final Map<String, Class<?>> types = new HashMap<>();

	static {
		for (Class<?> c : VIEWS) {
			// Lowercasing here and again in createView makes lookups ignore case, so "Video" and
			// "video" find the same class; if two classes declare the same type, the later one in
			// VIEWS replaces the earlier.
			types.put(c.getAnnotation(ElementTypeAttribute.class).type().toLowerCase(), c);
		}
	}

	/**
	 * A new view for the element type, or null for a type no class carries.
	 */
	public static BaseElementView createView(String type, Context context) {
		Class<?> c = type == null ? null : types.get(type.toLowerCase());
		if (c == null) {
			return null;
		}
		try {
			// getConstructor finds only a public (Context) constructor; a missing one, a throwing
			// constructor or a class that is not a BaseElementView all land in the catch and yield
			// null, just like an unknown type.
			return (BaseElementView) c.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A new layout for "absolute" or "time", else null.
	 */
	public static ILayout createLayout(String layout) {
		// Calling equalsIgnoreCase on the literal lets a null name fall through to null instead of
		// throwing.
		if ("absolute".equalsIgnoreCase(layout)) {
			return new Absolute();
		} else if ("time".equalsIgnoreCase(layout)) {
			return new Time();
		}
		return null;
	}
}
