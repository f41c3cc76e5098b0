package com.obdelio.engine.helper;

/**
 * One image of an IImageList.
 */
public interface IImage
{
}
