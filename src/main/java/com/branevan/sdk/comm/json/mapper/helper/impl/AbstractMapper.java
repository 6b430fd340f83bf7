/*
 * Base for simple JSON mappers. It supplies a toJSON that writes any object as a JSON string of
 * its toString(), and leaves getHelpedClass and toJava to subclasses.
 */
package com.branevan.sdk.comm.json.mapper.helper.impl;

import com.sdicons.json.mapper.MapperException;
import com.branevan.sdk.comm.json.mapper.helper.SimpleMapperHelper;
import com.sdicons.json.model.JSONString;
import com.sdicons.json.model.JSONValue;

/**
 *
 * The abstract mapper
 *
 */
public abstract class AbstractMapper 
    implements SimpleMapperHelper
{


    /**
     * A null aPojo throws NullPointerException from the toString() call.
     */
    public JSONValue toJSON(Object aPojo) throws MapperException
    {
        return new JSONString(aPojo.toString());
    }


}// End abstract class
