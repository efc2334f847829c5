/*
 * Places each child of an element at absolute coordinates, scaled from the element's configured
 * design size to its actual pixel size. layoutChildren stores the element, works out separate
 * horizontal and vertical scale factors, and writes x, y, width and height into each child. The
 * playback and volume methods then pass the same call to every child in list order.
 */
package com.obreria.playercomponents.layout;

import com.obreria.playercomponents.core.Element;
import com.obreria.playercomponents.core.ILayout;

/**
 * 绝对定位模式
 */
public final class Absolute implements ILayout {
	private Element element;

	/**
	 * 绝对布局模式。<br>
	 * 按子元素配置的位置和大小，乘以伸缩比进行定位。<br>
	 * 未配置或无法解析的值按0计算。<br>
	 */
	@Override
	public final void layoutChildren(Element element) {

		// The forwarding methods below iterate this element's children, so layoutChildren must run before any
		// of them.
		this.element = element;
		/**
		 * 如果没有元素可展示，则返回。
		 */
		if (this.element.getChildren() == null
				|| this.element.getChildren().size() == 0)
			return;
		// 取得原始的宽和高
		String width_s = this.element.getData().get("width");
		String height_s = this.element.getData().get("height");
		// 得到显示区域的宽和高
		int width_e = this.element.width;
		int height_e = this.element.height;

		// 计算伸缩比
		double scaleX = width_e / Double.parseDouble(width_s);
		// Example: an element configured as 1920 wide but shown at 960 gets scaleX 0.5, so a child
		// with left 400 lands at x 200. The parent sizes are parsed outside any try, so a missing
		// or non-numeric width or height throws out of this method.
		double scaleY = height_e / Double.parseDouble(height_s);
		for (Element element_child : this.element.getChildren()) {
			int top = 0;
			// A missing or unparsable value leaves 0; rounding gives the nearest whole pixel, so
			// 33.5 becomes 34.
			try {
				top = (int) Math.round(Double.parseDouble(element_child
						.getData().get("top")) * scaleY);
			} catch (Exception e) {
			}
			int left = 0;
			try {
				left = (int) Math.round(Double.parseDouble(element_child
						.getData().get("left")) * scaleX);

			} catch (Exception e) {
			}
			int width = 0;
			try {
				width = (int) Math.round(Double.parseDouble(element_child
						.getData().get("width")) * scaleX);
			} catch (Exception e) {
			}
			int height = 0;
			try {
				height = (int) Math.round(Double.parseDouble(element_child
						.getData().get("height")) * scaleY);
			} catch (Exception e) {
			}
			// Overwrites earlier geometry, so calling layoutChildren again after a size change
			// rescales every child.
			element_child.x = left;
			element_child.y = top;
			element_child.width = width;
			element_child.height = height;
		}
	}

	@Override
	public final void changeVolume(float vol) {
		for (Element c : element.getChildren())
			c.changeVolume(vol);
	}

	@Override
	public final void pause() {
		for (Element c : element.getChildren())
			c.pause();
	}

	@Override
	public final void play() {
		for (Element c : element.getChildren())
			c.play();
	}

	@Override
	public final void prepare() {
		for (Element c : element.getChildren())
			c.prepare();
	}

	@Override
	public final void release() {
		for (Element c : element.getChildren())
			c.release();
	}

	@Override
	public final void resumeVolume() {
		for (Element c : element.getChildren())
			c.resumeVolume();
	}

	@Override
	public final void stop() {
		for (Element c : element.getChildren())
			c.stop();
	}
}
