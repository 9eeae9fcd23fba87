package com.cyridex.yewen.model;

import java.io.Serializable;

/**
* @Description: 所有实体类的基类
* 
 */
public abstract class EntityInfo implements Serializable{

}
