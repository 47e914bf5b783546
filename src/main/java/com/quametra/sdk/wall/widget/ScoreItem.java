package com.quametra.sdk.wall.widget;

/**
 * One item whose score is submitted to the ad service.
 */
public class ScoreItem
{
    public int status;
    public int itemId;
}
