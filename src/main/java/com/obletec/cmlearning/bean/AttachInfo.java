/*
 * Serializable holder for an attachment's name, URL and file size, with package-private fields and
 * no accessors.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;

public class AttachInfo implements Serializable
{

	String attachName;
	String attachURL;
	String fileSize;
}
