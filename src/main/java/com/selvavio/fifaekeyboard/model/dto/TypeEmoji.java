/*
 * Two kinds that tell a still image from an animated GIF.
 */
package com.selvavio.fifaekeyboard.model.dto;

/**
 * Kind of an emoji file, taken from its MIME type once downloaded.
 */
public enum TypeEmoji {
    IMAGE,
    GIF
}
