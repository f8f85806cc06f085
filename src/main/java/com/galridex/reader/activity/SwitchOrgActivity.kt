/*
 * Lists the organisations from the server and switches the app to the one tapped. The list is
 * loaded in onCreate, and a tap passes that org's _id to pick. pick fetches the org's settings
 * and, only after a 200 answer, saves the id and settings and restarts home in a new task. A
 * failure at either step shows a toast and changes nothing.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.home.activities.HomeActivity
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONObject
import util.SessionUtility
import utils.UserSession

/**
 * The org picker: the organisations the server lists; the one picked becomes the app's org (its
 * id and settings saved) and home opens for it (the drawer home when it came from there, IS_FROM_HOME).
 */
class SwitchOrgActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_org)
        title = ApplicationLevel.getInstance().getLabel(R.string.switch_org, "switch_org")
        val list = findViewById<ListView>(R.id.org_list)
        ApiClient.inBackground({ ApiClient.get("organizations", HashMap()) }) { r ->
            if (r == null || r.statusCode != 200) return@inBackground failed()
            val orgs = JSONObject(r.body).getJSONArray("data")
            // Rows are built in the array's order, so the tapped position i indexes the same org.
            // An org without a name shows an empty row.
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                List(orgs.length()) { orgs.getJSONObject(it).optString("name") })
            list.setOnItemClickListener { _, _, i, _ -> pick(orgs.getJSONObject(i).getString("_id")) }
        }
    }

    private fun pick(orgId: String) {
        ApiClient.inBackground({ ApiClient.get("organizations/$orgId/settings", HashMap()) }) { r ->
            if (r == null || r.statusCode != 200) return@inBackground failed()
            UserSession.getInstance(this).setOrgId(orgId)
            SessionUtility.getInstance(this).saveOrg(r.body)
            val home = if (intent.getBooleanExtra("IS_FROM_HOME", false)) HomeScreenActivity::class.java else HomeActivity::class.java
            // NEW_TASK with CLEAR_TASK drops every screen of the old org from the back stack
            // before home opens.
            startActivity(Intent(this, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    private fun failed() {
        Toast.makeText(this, ApplicationLevel.getInstance().getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show()
    }
}
