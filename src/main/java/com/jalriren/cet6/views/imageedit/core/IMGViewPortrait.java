/*
 * Contract for an element that exposes its size, position, rotation, uniform and per-axis scale,
 * and pivot point so it can be moved and transformed.
 */
package com.jalriren.cet6.views.imageedit.core;

public interface IMGViewPortrait {
    int getWidth();

    int getHeight();

    float getX();

    void setX(float x);

    float getY();

    void setY(float y);

    float getRotation();

    void setRotation(float rotation);

    void setScale(float scale);

    float getScale();

    void addScale(float scale);

    float getScaleX();

    void setScaleX(float scaleX);

    float getScaleY();

    void setScaleY(float scaleY);

    float getPivotX();

    float getPivotY();
}
