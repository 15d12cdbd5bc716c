package com.quaralia.frame.core.utils;

import java.io.File;

/**
 * Stand-in for the framework's photo selector; the app uses only its folder for taken and picked photos.
 */
public class PhotoSelector
{
	/**
	 * Creates the folder, so a camera can write into it.
	 */
	public void setDirPath(String dirPath)
	{
		new File(dirPath).mkdirs();
	}
}
