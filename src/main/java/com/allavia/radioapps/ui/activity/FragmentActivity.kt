/*
 * Hosts one fragment at a time in the container whose id subclasses store in frameId. setFragment
 * pops the whole back stack, then replaces the container's content, and acts only while the
 * activity is resumed, which onPause and onResume track through active. A back stack listener is
 * added in onCreate and removed in onDestroy.
 */
package com.allavia.radioapps.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class FragmentActivity : androidx.fragment.app.FragmentActivity() {
    var active = true
        private set

    /**
     * Starts at 0, so subclasses set it to their container id before calling setFragment.
     */
    protected var frameId = 0
    private var activeFragment: Fragment? = null

    private var backstackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backstackListener = FragmentManager.OnBackStackChangedListener {
            supportFragmentManager
        }

        supportFragmentManager.addOnBackStackChangedListener(backstackListener!!)
    }

    protected fun setFragment(f: Fragment) {
        // Requests made while paused are dropped, not queued.
        if (!f.isAdded && f != activeFragment && active) {
            activeFragment = f
            val fm = supportFragmentManager
            // Clear existing fragments
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val trans = fm.beginTransaction()
            trans.replace(frameId, f)
            trans.commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        backstackListener?.let {
            supportFragmentManager.removeOnBackStackChangedListener(it)
        }
    }

    class EmptyFragment : Fragment()

    override fun onPause() {
        super.onPause()
        active = false
    }

    override fun onResume() {
        super.onResume()
        active = true
    }
}
