/*
 * Hosts the edit-profile fragment in a bare frame created in code and given the profile_container
 * id, so the fragment transaction can target it.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import analytics.EditProfileFragment
import com.satyblissed.learn.R

/** The user's profile: the edit-profile form (its close icon goes back). */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.profile_container })
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.profile_container, EditProfileFragment()).commit()
        }
    }
}
