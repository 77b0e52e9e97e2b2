package com.elletor.donottouch.utils

import android.content.Context
import com.elletor.donottouch.more_apps.MemoryStorage

/**
 * TutorialChecker - Simple utility to check if app is in tutorial state
 */
class TutorialChecker {
    
    /**
     * Check if app is in first or second session (tutorial state)
     */
    fun isInTutorialState(context: Context): Boolean {
        val memoryStorage = MemoryStorage.getInstance(context)
        val sessionManager = SessionCounterManager()
        
        // True during both the first and the second session, so the tutorial spans two launches.
        return sessionManager.isFirstSession(memoryStorage) || 
               sessionManager.isSecondSession(memoryStorage)
    }
}
