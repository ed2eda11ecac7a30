package com.pridenor.app124548;

public final class BuildConfig {

	public final static boolean DEBUG = false;
}
