/*
 * Serializable holder exposing a public list of CommonEntity items.
 */
package com.fenvevex.cloudapps.bean;

import java.io.Serializable;
import java.util.List;

public class HomeGridBean implements Serializable {
    public List<CommonEntity> gridBean;
}
