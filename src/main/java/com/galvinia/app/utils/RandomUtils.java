/*
 * Gives random helpers: a percentage chance, an inclusive integer range, an opaque color and a
 * recent date. All of them use one shared Random, apart from getRandomColor, which makes its own
 * Random on each call.
 */
package com.galvinia.app.utils;

import android.graphics.Color;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

@SuppressWarnings("unused")
public class RandomUtils {

	/**
	 * nextInt returns 0..99, so percent(0) is never true, percent(100) is always true, and
	 * percent(50) is true for 50 of 100 values.
	 */
	private static final int CENT_PERCENT = 100;
	private static final Random RANDOM = new Random();


	private RandomUtils() {
	}

	public static boolean percent(int percent) {
		return RANDOM.nextInt(CENT_PERCENT) < percent;
	}

	/**
	 * Covers 0 to max - 1. A max of 0 or less gives nextInt a non-positive bound, and Random
	 * throws IllegalArgumentException.
	 */
	public static int getRandomValueBelow(int max) {
		return getRandomBetween(0, max - 1);
	}

	public static int getRandomBetween(int begin, int end) {
		// Both ends are included. Example: (1, 6) calls nextInt(6), which gives 0 to 5, and adding
		// 1 gives 1 to 6.
		return RANDOM.nextInt((end - begin) + 1) + begin;
	}

	public static int getRandomColor() {
		Random rand = new Random();
		int r = rand.nextInt(256);
		int g = rand.nextInt(256);
		int b = rand.nextInt(256);

		// Alpha 255 keeps the color fully opaque.
		return Color.argb(255, r, g, b);
	}

	public Date getRandomDate() {
		int minDays = -3, maxDays = 0;
		int minHours = 1, maxHours = 24;
		int minMinutes = 1, maxMinutes = 60;

		GregorianCalendar gcalendar = new GregorianCalendar();
		// Moves the current date between three days back and today, then overwrites the hour and
		// minute; seconds and milliseconds stay as they are now.
		int daySum = getRandomBetween(minDays, maxDays);
		int hoursSum = getRandomBetween(minHours, maxHours);
		int minutesSum = getRandomBetween(minMinutes, maxMinutes);

		gcalendar.add(Calendar.DAY_OF_YEAR, daySum);
		gcalendar.set(Calendar.HOUR_OF_DAY, hoursSum);
		gcalendar.set(Calendar.MINUTE, minutesSum);
		return gcalendar.getTime();
	}
}
