/*
 * An input method service subclass that adds no behavior of its own.
 */
package com.selvavio.fifaeworldcup;

import android.inputmethodservice.InputMethodService;

public class test extends InputMethodService {
}
