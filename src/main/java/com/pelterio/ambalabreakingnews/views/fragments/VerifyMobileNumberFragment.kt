/*
 * Verifies a phone number by generating a random four-digit code, sending it to that number
 * through an HTTP GET to an SMS gateway, and comparing it with what the user types. bindViews
 * generates the code, reads the number from the arguments and starts the send task, and init wires
 * up the input. Typing goes into one hidden EditText whose text is copied into four display boxes.
 * A match shows a snackbar, posts MessageEvent(true) and pops the fragment; a mismatch reveals the
 * resend link. The code, number and URL are fields shared by the UI and the inner task.
 */
package com.pelterio.ambalabreakingnews.views.fragments

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.repository.retrofit.OTP_MAIN
import com.pelterio.ambalabreakingnews.repository.retrofit.PRIORITY
import com.pelterio.ambalabreakingnews.repository.retrofit.SEND_MESSAGE
import com.pelterio.ambalabreakingnews.utils.MessageEvent
import com.pelterio.ambalabreakingnews.utils.hideKeyboard
import com.pelterio.ambalabreakingnews.utils.openKeyboard
import com.pelterio.ambalabreakingnews.views.activities.BaseAppCompatActivity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.security.SecureRandom
import org.apache.http.params.BasicHttpParams
import org.apache.http.params.HttpConnectionParams
import org.apache.http.params.HttpParams
import org.greenrobot.eventbus.EventBus

class VerifyMobileNumberFragment : BaseFragment() {

    /**
     * Set once per bindViews; resending reuses the same value because randomNumber is not called
     * again, and submission compares against it.
     */
    var getOTPValue = 0
    /**
     * Built on the main thread in onPreExecute and read by doInBackground.
     */
    var mainUrl = ""
    /**
     * Stays empty until bindViews reads the "number" argument.
     */
    var getNumber = ""

    companion object {

        /**
         * Stores the number under the "number" key that bindViews reads back.
         */
        fun newInstance(number: String): VerifyMobileNumberFragment {
            val fragment = VerifyMobileNumberFragment()
            val bundle = Bundle()
            bundle.putString("number", number)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_number
    }

    override fun bindViews(view: View) {
        // Must be generated before SentOTP runs, since onPreExecute puts this value into the
        // message.
        getOTPValue = randomNumber()

        if (arguments != null) {
            // The !! throws if the bundle exists but has no "number" entry.
            getNumber = requireArguments().getString("number")!!
        }
        // A new task object is created for each send because an AsyncTask instance can be executed
        // only once.
        SentOTP().execute()

        // The resend link stays hidden until a submission fails.
        requireView().findViewById<TextView>(R.id.tvReSend).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvReSend).setOnClickListener {
            SentOTP().execute()
        }
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // toIntOrNull gives null for empty or non-numeric input, which never equals the Int
            // and falls to the mismatch branch; "0123" parses to 123, which cannot match a code of
            // 1000 or more.
            if (getOTPValue == requireView().findViewById<EditText>(R.id.etHidden).text.toString()
                    .toIntOrNull()
            ) {
                (requireActivity() as BaseAppCompatActivity).showSnackBar("Phone number verified!")
                // Subscribers receive true to learn that verification succeeded.
                EventBus.getDefault().post(MessageEvent(true))
                fragmentManager!!.popBackStackImmediate()
            } else {
                (requireActivity() as BaseAppCompatActivity).showSnackBar("Your otp is not matched!")
                // After a wrong code the user can request another SMS carrying the same code.
                requireView().findViewById<TextView>(R.id.tvReSend).visibility = View.VISIBLE
            }
        }
    }

    // Four-digit OTP in the range 1000..9998
    private fun randomNumber(): Int {
        val random = SecureRandom()
        // nextInt(8999) yields 0..8998, so 0 becomes 1000 and 8998 becomes 9998.
        return random.nextInt(8999) + 1000
    }

    override fun init() {
        // Focuses the hidden field and opens the keyboard so the user can type straight away.
        makeHiddenTextFocus()
        setValues()
    }

    private fun setValues() {
        // The four boxes only display digits; tapping any of them sends input back to the single
        // hidden field.
        requireView().findViewById<TextView>(R.id.tvPinOne).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<TextView>(R.id.tvPinTwo).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<TextView>(R.id.tvPinThree).setOnClickListener {
            makeHiddenTextFocus()
        }
        requireView().findViewById<TextView>(R.id.tvPinFour).setOnClickListener {
            makeHiddenTextFocus()
        }
        // Mirrors the hidden input into the four PIN boxes and highlights the next box
        requireView().findViewById<EditText>(R.id.etHidden)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Branches on the current length; a length above four matches no branch and
                    // leaves the boxes as they were.
                    if (s != null)
                        when (s.length) {
                            // Empty input highlights the first box and blanks all four.
                            0 -> {
                                selectTextView(1)
                                setAllTextNull()
                            }
                            // Each branch writes the typed digits and nulls the rest, so deleting
                            // also clears boxes; going from "123" to "12" takes the length-2
                            // branch and blanks box three.
                            1 -> {
                                selectTextView(2)
                                requireView().findViewById<TextView>(R.id.tvPinOne).text = s[0].toString()
                                requireView().findViewById<TextView>(R.id.tvPinTwo).text = null
                                requireView().findViewById<TextView>(R.id.tvPinThree).text = null
                                requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                            }
                            2 -> {
                                selectTextView(3)
                                requireView().findViewById<TextView>(R.id.tvPinOne).text =
                                    s[0].toString()
                                requireView().findViewById<TextView>(R.id.tvPinTwo).text =
                                    s[1].toString()
                                requireView().findViewById<TextView>(R.id.tvPinThree).text = null
                                requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                            }
                            3 -> {
                                selectTextView(4)
                                requireView().findViewById<TextView>(R.id.tvPinOne).text =
                                    s[0].toString()
                                requireView().findViewById<TextView>(R.id.tvPinTwo).text =
                                    s[1].toString()
                                requireView().findViewById<TextView>(R.id.tvPinThree).text =
                                    s[2].toString()
                                requireView().findViewById<TextView>(R.id.tvPinFour).text = null
                            }
                            // This branch does not call selectTextView, so box four keeps the
                            // highlight set when the length was three.
                            4 -> {
                                requireView().findViewById<TextView>(R.id.tvPinOne).text =
                                    s[0].toString()
                                requireView().findViewById<TextView>(R.id.tvPinTwo).text =
                                    s[1].toString()
                                requireView().findViewById<TextView>(R.id.tvPinThree).text =
                                    s[2].toString()
                                requireView().findViewById<TextView>(R.id.tvPinFour).text =
                                    s[3].toString()
                                // Dropping focus and hiding the keyboard leaves the submit button
                                // in view.
                                requireView().findViewById<EditText>(R.id.etHidden).clearFocus()
                                hideKeyboard(this@VerifyMobileNumberFragment)
                            }
                        }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
    }

    private fun makeHiddenTextFocus() {
        requireView().findViewById<EditText>(R.id.etHidden).requestFocus()
        openKeyboard(requireContext())
    }

    /**
     * Exactly one box is selected for positions 1..4; any other value deselects all of them.
     */
    private fun selectTextView(tvPosition: Int) {
        requireView().findViewById<TextView>(R.id.tvPinOne).isSelected = tvPosition == 1
        requireView().findViewById<TextView>(R.id.tvPinTwo).isSelected = tvPosition == 2
        requireView().findViewById<TextView>(R.id.tvPinThree).isSelected = tvPosition == 3
        requireView().findViewById<TextView>(R.id.tvPinFour).isSelected = tvPosition == 4
    }

    /**
     * Called only when the hidden input is empty.
     */
    private fun setAllTextNull() {
        requireView().findViewById<TextView>(R.id.tvPinOne).text = null
        requireView().findViewById<TextView>(R.id.tvPinTwo).text = null
        requireView().findViewById<TextView>(R.id.tvPinThree).text = null
        requireView().findViewById<TextView>(R.id.tvPinFour).text = null
    }

    // Sends the generated OTP to the entered number through the SMS gateway
    @SuppressLint("StaticFieldLeak")
    inner class SentOTP : AsyncTask<Void?, Void?, Void?>() {
        /**
         * onPreExecute runs on the main thread before doInBackground, so mainUrl is complete
         * before the request starts.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            // The number and message text are URL-encoded so that spaces and symbols survive as
            // query values between the gateway URL pieces.
            mainUrl =
                OTP_MAIN + URLEncoder.encode(getNumber, "UTF-8") + SEND_MESSAGE + URLEncoder.encode("AmbalaBreakingNews wants to verify your mobile number. Please add six digit OTP number=" + getOTPValue, "UTF-8") + PRIORITY
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val updateURL: URL = URL(mainUrl)
                val param: HttpParams = BasicHttpParams()
                HttpConnectionParams.setConnectionTimeout(param, 3000)
                HttpConnectionParams.setSoTimeout(param, 7000)
                val connection: URLConnection = updateURL.openConnection()
                // Timeouts are in milliseconds; expiry throws SocketTimeoutException, which is an
                // IOException and is caught below.
                connection.connectTimeout = 3000
                connection.readTimeout = 7000
                connection.connect()
                // getInputStream sends the request and waits for the response; the stream is then
                // closed without being read.
                val bufferReader = BufferedReader(InputStreamReader(connection.getInputStream()))
                bufferReader.close()
            } catch (ex: IOException) {
                // Failures are only printed, so the user sees no error and can retry only through
                // resend after a failed submit.
                ex.printStackTrace()
            }

            // No result is passed on because no onPostExecute is overridden.
            return null
        }
    }
}
