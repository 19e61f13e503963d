/*
 * Lazily creates one shared Home on the first getInstance call and hands callers the single
 * HomeInterfaceImpl it holds.
 */
package com.obvanex.panxiaofen;

import com.obvanex.panxiaofen.controller.HomeInterfaceImpl;

public class Home {


	static Home m_instance;
	HomeInterfaceImpl mHomeInterfaceImpl = new HomeInterfaceImpl();

	public static Home getInstance() {
		if (m_instance == null) {
			m_instance = new Home();
		}
		return m_instance;
	}

	public HomeInterfaceImpl getHomeInterfaceImpl() {
		
		return mHomeInterfaceImpl;
	}

	
	
}
