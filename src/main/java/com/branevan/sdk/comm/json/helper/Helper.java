package com.branevan.sdk.comm.json.helper;

/**
 *
 * Helper Interface.
 *
 *
 */
public interface Helper
{

    /**
     * The class this helper maps. For example, BooleanMapper returns Boolean.class.
     */
    public Class getHelpedClass();

}// End interface
