/*
 * Reuses VerifyHPDHasHCPRole unchanged under a second class name.
 */
package com.lanbelor.hpd.susi;

public class VerifyGDAIHasELGARole extends VerifyHPDHasHCPRole
{
}
