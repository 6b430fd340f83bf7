package com.branevan.sdk.comm.json.mapper.helper;

import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;

import java.lang.reflect.Type;

/**
 *
 * A mapperhelper interface which maps the pojo to/from the JSON AST.
 * The difference with the SimpleMapperHelper is that the generic type
 * parameters are used to map the JSON to the proper POJO.
 */
public interface ComplexMapperHelper extends SimpleMapperHelper
{

    public JSONValue toJSON(Object aPojo) throws MapperException;

    /**
     * aGenericTypes carries the generic type parameters of the target, so that the JSON can be
     * mapped to the proper POJO.
     */
    public Object toJava(JSONValue aValue, 
        Class aRequestedClass, 
        Type[] aGenericTypes) 
        throws MapperException;

}// End interface
