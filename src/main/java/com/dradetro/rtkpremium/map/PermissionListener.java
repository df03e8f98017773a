/*
 * Callback contract that receives permission request results and answers with a boolean.
 */
package com.dradetro.rtkpremium.map;

interface PermissionListener
{
    boolean onRequestPermissionsResult(int requestCode,
        String[] permissions,
        int[] grantResults);
}
