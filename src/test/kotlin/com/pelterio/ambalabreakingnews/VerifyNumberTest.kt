package com.pelterio.ambalabreakingnews

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelterio.ambalabreakingnews.views.fragments.SentNewsFragment
import com.pelterio.ambalabreakingnews.views.fragments.VerifyMobileNumberFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VerifyNumberTest : AppTest() {

    @Test
    fun verifyNeedsTenDigitsThenAcceptsOnlyTheCodeSentBySms() {
        val home = launchHome()
        val formView = fromDrawer<SentNewsFragment>(home, R.id.newsSend).requireView()
        val phone = formView.findViewById<EditText>(R.id.edPhone)
        for (number in listOf("98765", "98765432101")) {
            phone.setText(number)
            assertEquals("Please enter valid number", snackbarAfter(home) { formView.findViewById<View>(R.id.tvVerifyNumber).performClick() })
        }
        // Typed with a space, as numbers often are.
        phone.setText("98765 4321")
        formView.findViewById<View>(R.id.tvVerifyNumber).performClick()
        val verify = shownIn<VerifyMobileNumberFragment>(home, R.id.flContainerForm)
        waitUntil("the SMS") { server.smsMessages.size == 1 }
        assertEquals("98765 4321", server.smsMessages[0].dest)
        val code = Regex("number=(\\d{4})$").find(server.smsMessages[0].msg)!!.groupValues[1]

        val view = verify.requireView()
        val typed = view.findViewById<EditText>(R.id.etHidden)
        typed.setText(code.substring(0, 2))
        assertTrue(view.findViewById<TextView>(R.id.tvPinThree).isSelected)
        val wrong = code.reversed().takeIf { it != code } ?: "0000".takeIf { it != code } ?: "1111"
        typed.setText(wrong)
        assertEquals(wrong.map { it.toString() }, listOf(R.id.tvPinOne, R.id.tvPinTwo, R.id.tvPinThree, R.id.tvPinFour).map { view.findViewById<TextView>(it).text.toString() })
        assertEquals("Your otp is not matched!", snackbarAfter(home) { view.findViewById<View>(R.id.tvSubmit).performClick() })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvReSend).visibility)
        view.findViewById<View>(R.id.tvReSend).performClick()
        waitUntil("the SMS sent again") { server.smsMessages.size == 2 }
        assertEquals(server.smsMessages[0].msg, server.smsMessages[1].msg)

        typed.setText(code)
        assertEquals("Phone number verified!", snackbarAfter(home) { view.findViewById<View>(R.id.tvSubmit).performClick() })
        assertEquals(null, home.supportFragmentManager.findFragmentById(R.id.flContainerForm))
        assertEquals(View.VISIBLE, formView.findViewById<View>(R.id.llBottomView).visibility)
    }
}
