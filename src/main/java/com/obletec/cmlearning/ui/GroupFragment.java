/*
 * Declares GroupFragment as an empty class with no fields, methods or supertype beyond Object.
 */
package com.obletec.cmlearning.ui;

public class GroupFragment {}
