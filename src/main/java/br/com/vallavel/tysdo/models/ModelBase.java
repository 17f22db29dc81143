/*
 * Empty serializable base type holding only a fixed serialVersionUID and no fields.
 */
package br.com.vallavel.tysdo.models;

import java.io.Serializable;

public class ModelBase implements Serializable {

	private static final long serialVersionUID = 6914016507950837674L;
}
