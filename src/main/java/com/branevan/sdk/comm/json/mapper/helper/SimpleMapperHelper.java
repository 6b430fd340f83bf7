package com.branevan.sdk.comm.json.mapper.helper;

import com.branevan.sdk.comm.json.helper.Helper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;

/**
 *
 * A mapperhelper interface which maps the pojo to/from the JSON AST.
 *
 */
public interface SimpleMapperHelper extends Helper
{

    public JSONValue toJSON(Object aPojo) throws MapperException;

    /**
     * Receives only the raw requested class, with no generic type parameters.
     */
    public Object toJava(JSONValue aValue, Class aRequestedClass) throws MapperException;


}// End interface
