/*
 * This is the plans screen as a passive Moxy view. onCreate sets the layout and tells
 * ChoosePlanPresenter the screen is shown, and from then on the presenter drives the screen
 * through the view methods implemented here: views and slides, prices, the basic-plan button, team
 * details, dialogs and navigation. Purchases and restores go through a SubscriptionManager that is
 * created only in initBillingHelper and unregistered in onDestroy. Every activity result goes to
 * the presenter, which can hand billing results back through billingHandleActivityResult. A
 * restored subscription arrives as an EventBus event and opens the thanks screen.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.auth.SubscriptionView
import com.server.auditor.ssh.client.auth.TrialExpiredView
import com.server.auditor.ssh.client.billing.SubscriptionManager
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing
import com.server.auditor.ssh.client.presenters.teamtrial.ChoosePlanPresenter
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents.LearnMoreSource
import moxy.MvpAppCompatActivity
import org.greenrobot.eventbus.Subscribe
import moxy.ktx.moxyPresenter

/**
 * The plans screen shown when premium features are locked, e.g. after a trial has expired. The
 * source tells which screen sent the user here. Purchases go through the billing wrapper.
 */
class TermiusTrialExpiredActivity : MvpAppCompatActivity(), SubscriptionView, TrialExpiredView,
    SubscriptionManager.SubscriptionListener {

    /**
     * Moxy's delegate creates the presenter lazily and keeps it across configuration changes, so
     * it can outlive this activity instance.
     */
    private val presenter by moxyPresenter { ChoosePlanPresenter(true) }
    /**
     * This is null until initBillingHelper runs. Every use goes through ?. or an early return, so
     * a click that comes earlier does nothing.
     */
    private var subscriptionManager: SubscriptionManager? = null
    /**
     * Each entry is an index into the choose_plan_slides string array, not a page number.
     */
    private var slides: List<Int> = emptyList()

    /**
     * These getters call findViewById on every access and cache nothing, so they work only after
     * setContentView in onCreate.
     */
    private val pager get() = findViewById<ViewPager>(R.id.main_pager)
    private val monthlyButton get() = findViewById<Button>(R.id.monthly_subscription_button)
    private val yearlyButton get() = findViewById<Button>(R.id.yearly_subscription_button)
    private val basicButton get() = findViewById<Button>(R.id.basic_plan_button)
    private val restoreButton get() = findViewById<Button>(R.id.restore_subscription_button)
    private val teamInfo get() = findViewById<TextView>(R.id.team_subscription_expired_message)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.termius_trial_expired_activity)
        // The layout is set first because the view methods the presenter calls next all look their
        // views up by id.
        presenter.onScreenShown()
    }

    /**
     * The listener is removed while the activity is still alive. If initBillingHelper never ran,
     * the ?. makes this a no-op.
     */
    override fun onDestroy() {
        subscriptionManager?.unregister(this)
        super.onDestroy()
    }

    /** Closing the offer first puts the restore button in place of the purchase; then it closes. */
    override fun onBackPressed() {
        if (restoreButton.visibility == View.VISIBLE) super.onBackPressed() else presenter.onCloseClicked()
    }

    /**
     * Every result is forwarded, including the ones from FetchingAccountActivity (request code
     * 5384) and DowngradeToPersonalActivity (request code = the downgrade type).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun initViews() {
        monthlyButton.setOnClickListener { presenter.onMonthlyPlanClicked() }
        yearlyButton.setOnClickListener { presenter.onPremiumPlanClicked() }
        basicButton.setOnClickListener { presenter.onSwitchToBasicClicked() }
        // The restore is started, and the fetching-account screen opens at once without waiting
        // for the restore to finish.
        restoreButton.setOnClickListener {
            subscriptionManager?.restorePurchases()
            showFetchingAccountScreen()
        }
        // The page index goes to the presenter each time a page settles, so each plan viewed can
        // be tracked.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = presenter.trackPlanViewed(position)
        })
    }

    /**
     * Titles are looked up by the slide's value, not its position. For slides [2, 0], page 0 shows
     * titles[2] and page 1 shows titles[0]. A value outside the array throws when that page is
     * built.
     */
    override fun initSlides(slides: ArrayList<Int>) {
        this.slides = slides
        val titles = resources.getStringArray(R.array.choose_plan_slides)
        // Each page is a bare TextView that also serves as the page's key object. isViewFromObject
        // can compare by identity because instantiateItem returns that same view, and destroyItem
        // removes it again.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = slides.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                TextView(container.context).apply {
                    text = titles[slides[position]]
                    container.addView(this)
                }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
                container.removeView(item as View)
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    override fun updateShowBasicPlan(basicPlan: Boolean) {
        basicButton.visibility = if (basicPlan) View.VISIBLE else View.GONE
    }

    override fun initExpiredType(expiredType: String) {
        // Only this exact string starts the team member and shared group requests. Their lists
        // come back through updateTeamMembersList and updateSharedGroupsList.
        if (expiredType == "TRIAL_TEAM_OWNER") {
            presenter.getMembersOfTeamList()
            presenter.getSharedGroupsList()
        }
    }

    /**
     * The listener is set before register, and register is paired with unregister in onDestroy.
     */
    override fun initBillingHelper() {
        subscriptionManager = SubscriptionManager(this).also {
            it.setListener(this)
            it.register(this)
        }
    }

    override fun showSubscriptionPrices() {
        // Without a wrapper nothing changes.
        val manager = subscriptionManager ?: return
        // A non-empty yearly price means billing prices are known. Both buttons then take the
        // store's price labels with an empty first argument; otherwise the buttons keep whatever
        // text they had.
        if (manager.getPlanPrice("yearly").isNotEmpty()) {
            monthlyButton.text = getString(R.string.choose_plan_price, "", manager.getPlanPriceLabel("monthly"), getString(R.string.premium_price_plan_button_per_month))
            yearlyButton.text = getString(R.string.choose_plan_price, "", manager.getPlanPriceLabel("yearly"), getString(R.string.premium_price_plan_button_per_year))
        }
    }

    /**
     * EventBus calls this only while this object is registered on the bus. The thanks screen is
     * started before the presenter hears of the update.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        ThanksForSubscribing.start(this)
        presenter.onSubscriptionUpdated()
    }

    override fun updatePriceTexts(priceMonthly: String, priceYearly: String, priceYearlyMonthly: String, discountYearly: String, discountMonthly: String) {
        // The presenter hands over the currency, then the monthly, basic, yearly and former yearly prices.
        monthlyButton.text = getString(R.string.choose_plan_price, priceMonthly, priceYearly, getString(R.string.premium_price_plan_button_per_month))
        // showSubscriptionPrices runs last, so once billing prices are loaded they replace the
        // texts just set from the presenter's values.
        yearlyButton.text = getString(R.string.choose_plan_price, priceMonthly, discountYearly, getString(R.string.premium_price_plan_button_per_year))
        showSubscriptionPrices()
    }

    /**
     * There are three outcomes. With no wrapper or billing not ready, nothing happens. An active
     * plan (a non-empty name) shows a toast instead of buying. Otherwise the plan is bought under
     * the same key used for getPlanPrice, "monthly" or "yearly".
     */
    private fun purchase(plan: String) {
        val manager = subscriptionManager ?: return
        if (!manager.isBillingReady()) return
        if (manager.getActivePlan().isEmpty()) {
            manager.purchasePlan(plan)
        } else {
            Toast.makeText(this, R.string.subscription_purchased_already, Toast.LENGTH_SHORT).show()
        }
    }

    override fun subscribeMonthly() = purchase("monthly")

    override fun subscribeYearly() = purchase("yearly")

    override fun billingHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        subscriptionManager?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The type doubles as the request code, so the downgrade result reaches onActivityResult and
     * the presenter under that number.
     */
    override fun startDowngradeToFree(type: Int) {
        startActivityForResult(Intent(this, DowngradeToPersonalActivity::class.java), type)
    }

    override fun switchCurrentPage(page: Int, animated: Boolean) = pager.setCurrentItem(page, animated)

    /**
     * Once the purchase buttons are gone and restore is visible, a back press closes the screen
     * through super instead of asking the presenter.
     */
    override fun replacePurchaseToRestoreButton() {
        monthlyButton.visibility = View.GONE
        yearlyButton.visibility = View.GONE
        basicButton.visibility = View.GONE
        restoreButton.visibility = View.VISIBLE
    }

    /**
     * All three confirmation dialogs share this builder, with the platform's OK and Cancel labels.
     */
    private fun confirm(title: String, message: String, positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, positive)
            .setNegativeButton(android.R.string.cancel, negative)
            .show()
    }

    override fun showSwitchToPremiumYearlyConfirmation(title: String, message: String, positiveListener: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener) =
        confirm(title, message, positiveListener, negativeListener)

    override fun showSwitchToPremiumMonthlyConfirmation(title: String, message: String, positiveListener: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener) =
        confirm(title, message, positiveListener, negativeListener)

    override fun showSwitchToBasicConfirmation(title: String, message: String, positiveListener: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener) =
        confirm(title, message, positiveListener, negativeListener)

    override fun updateHeaderTitleText(text: String) {
        findViewById<TextView>(R.id.header_title).text = text
    }

    override fun updateTeamMembersList(members: List<TeamMember>) = showTeamInfo(members.map { it.email })

    override fun updateSharedGroupsList(groups: List<SharedGroup>) = showTeamInfo(groups.map { it.group.title })

    /**
     * Text is appended, never replaced, so members and shared groups pile up in one view. Members
     * a and b followed by group G gives "a\nb\nG\n", and a repeated call adds the same lines
     * again.
     */
    private fun showTeamInfo(lines: List<String>) {
        teamInfo.visibility = View.VISIBLE
        teamInfo.append(lines.joinToString("\n", postfix = "\n"))
    }

    /**
     * message is a string resource id, not text.
     */
    private fun showError(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    override fun showSharedGroupsFetchingError() = showError(R.string.oops_state_message)

    override fun showSharedGroupsFetchingNetworkError() = showError(R.string.offline_state_message)

    override fun showTeamMembersFetchingError() = showError(R.string.oops_state_message)

    override fun showTeamMembersFetchingNetworkError() = showError(R.string.offline_state_message)

    /**
     * The caller that started this screen for a result sees RESULT_OK; finishWithFail reports
     * RESULT_CANCELED.
     */
    override fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun finishWithFail() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /** The account is fetched again; on success the presenter reads the expired screen type anew. */
    override fun showFetchingAccountScreen() {
        startActivityForResult(Intent(this, FetchingAccountActivity::class.java), 5384)
    }

    /**
     * The animated flag is not used. The team screen opens and this one finishes, so back does not
     * return here.
     */
    override fun navigateToTeamTrialExpiredScreen(animated: Boolean) {
        PremiumTeamTrialExpiredActivity.start(this, false)
        finish()
    }

    /**
     * The premium-expired view is page 0 of the pager.
     */
    override fun navigateToPremiumExpiredScreen(animated: Boolean) = switchCurrentPage(0, animated)

    override fun finishScreen() = finish()

    class Launcher {
        // This forwards to start, so callers holding the launcher instance get the same intent as
        // the static call.
        fun launch(context: Context, source: LearnMoreSource?) = start(context, source)
    }

    companion object {
        /**
         * This is the intent extra key under which start stores the source.
         */
        const val EXTRA_SOURCE = "learn_more_source"

        @JvmField
        val launcher = Launcher()

        /**
         * JvmOverloads also gives Java a start(Context) that uses LEARN_MORE, and JvmStatic lets
         * Java call it on the class.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, source: LearnMoreSource? = LearnMoreSource.LEARN_MORE) {
            context.startActivity(
                Intent(context, TermiusTrialExpiredActivity::class.java).putExtra(EXTRA_SOURCE, source)
            )
        }
    }
}
