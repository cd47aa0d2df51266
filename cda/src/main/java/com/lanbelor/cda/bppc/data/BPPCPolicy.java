package com.lanbelor.cda.bppc.data;

import java.io.Serializable;

/**
 * A consent policy of a BPPC document.
 */
public class BPPCPolicy implements Serializable
{
	private static final long serialVersionUID = 1L;
}
