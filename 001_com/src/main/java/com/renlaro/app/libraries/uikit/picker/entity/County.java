package com.renlaro.app.libraries.uikit.picker.entity;

public class County extends Area {
}
