package com.dorrobex.UIListEdit.data;

/**
 * A swipe button: its title, title colour, background colour and width in dp.
 */
public class ButtonInfo {

	public String title;

	public String color;

	public String bgColor;

	public int width;
}
