/*
 * Runtime-retained field marker for a node's path field, placed on FileBean's filePath.
 */
package com.jalriren.cet6.bean.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodePath
{
}
