/*
 * Maps between Boolean and the JSON model. toJava accepts a JSON boolean or a JSON string, and
 * toJSON accepts only Boolean objects; every other input raises MapperException.
 */
package com.branevan.sdk.comm.json.mapper.helper.impl;

import com.sdicons.json.mapper.MapperException;
import com.branevan.sdk.comm.json.mapper.helper.SimpleMapperHelper;
import com.sdicons.json.model.JSONBoolean;
import com.sdicons.json.model.JSONString;
import com.sdicons.json.model.JSONValue;

/**
 *
 * The mapper which maps booleans
 *
 */
public class BooleanMapper
    implements SimpleMapperHelper
{



    public Class getHelpedClass()
    {
        return Boolean.class;
    }

    public Object toJava(JSONValue aValue, Class aRequestedClass) throws MapperException
    {
        if (aValue.isString())
        {
            // parseBoolean ignores case and never throws: "TRUE" gives true, while "yes", "1" or
            // an empty string give false.
            return Boolean.parseBoolean( ((JSONString)aValue).getValue() );
        }// End if
        else if (aValue.isBoolean() )
        {
            return (((JSONBoolean)aValue).getValue());
        }// End else if
        else
        {
            // Numbers, null values, arrays and objects all end here, so 1 or 0 are not read as
            // booleans.
            throw new MapperException("BooleanMapper cannot map: " + aValue.getClass().getName());
        }// End else
    }

    public JSONValue toJSON(Object aPojo) throws MapperException
    {
        // Boolean is final, so this test is an instanceof Boolean check. A null aPojo fails
        // earlier with NullPointerException from getClass().
        if ( Boolean.class.isAssignableFrom( aPojo.getClass() ) )
        {
            return new JSONBoolean( (Boolean)aPojo );
        }// end if
        else
        {
            throw new MapperException("BooleanMapper cannot map: " + aPojo.getClass().getName());
        }// End else
    }

}// End class
