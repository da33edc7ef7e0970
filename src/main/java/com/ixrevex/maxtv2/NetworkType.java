/*
 * Network states; AppUpdater.checkUpdate treats NONE as offline and any other value as online.
 */
package com.ixrevex.maxtv2;

public enum NetworkType {

	SERVERREQUEST,
	
	FULL,
	
    WIFI,

    MOBILE,

    NONE

}
