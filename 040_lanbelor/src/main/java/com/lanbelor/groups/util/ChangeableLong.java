/*
 * Holds a named long counter that callers read, set, raise or lower, logging each change at debug
 * level; it has no synchronization, so callers sharing one instance must lock around it.
 */
package com.lanbelor.groups.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeableLong {
		private long cnt = -1;
		private String name = null;

		private static Logger sysLog = LogManager.getLogger(ChangeableLong.class.getName());

		public ChangeableLong(String name, long cnt) {
			super();
			this.cnt = cnt;
			this.name= name;
			if (sysLog.isDebugEnabled())
				sysLog.debug("create ChangeableLong :"+name+", cnt :"+cnt);
		}
		
		

		public long getCnt() {
			return cnt;
		}



		public void setCnt(long cnt) {
			if (sysLog.isDebugEnabled())
				sysLog.debug(this.name+" setCnt cnt to :"+cnt+", old:"+this.cnt);
			this.cnt = cnt;
		}
		
		/**
		 * Returns the value after the increment, so a counter at 4 returns 5.
		 */
		public long increase(){
			cnt++;
			if (sysLog.isDebugEnabled())
				sysLog.debug(this.name+" increase cnt to :"+cnt);
			return cnt;
		}
		
		public long decrease(){
			cnt--;
			if (sysLog.isDebugEnabled())
				sysLog.debug(this.name+" decrease cnt to :"+cnt);
			return cnt;
		}


		public String getName() {
			return name;
		}

		
		
	};
