/*
 * Empty serializable type with no fields or methods.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;

public class PositionTemplatePojo implements Serializable {
}
