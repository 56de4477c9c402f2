/*
 * Generic host activity for navigation flows. The intent action chooses which destination of the
 * navigation graph opens, and the intent extras go along as arguments. An int extra can override
 * the theme, and phones are locked to portrait before the content is set. Most actions make their
 * destination the current graph's start destination and then navigate to it. singleSignOnFlow
 * instead inflates its own graph and picks its start screen from an int extra.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.server.auditor.ssh.client.R;

public final class FragmentNavigationContainerActivity extends TransparentStatusBarActivity {
  public static final FragmentNavigationContainerActivity.Companion companion = new FragmentNavigationContainerActivity.Companion(null);

  @Override
  public int getThemeResId() {
    int themeId = super.getThemeResId();
    Intent intent = this.getIntent();
    if (intent != null) {
      // An extraTheme extra overrides the superclass theme. Without it, the superclass value is
      // kept.
      themeId = intent.getIntExtra("extraTheme", themeId);
    }

    return themeId;
  }

  private final void lockOrientationOnPhone() {
    // "^ true" negates the flag, so only non-tablets are locked. 1 is
    // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
    if (this.getResources().getBoolean(R.bool.isTablet) ^ true) {
      this.setRequestedOrientation(1);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    lockOrientationOnPhone();
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.fragment_container);
    String action = this.getIntent().getAction();
    Bundle extras = this.getIntent().getExtras();
    // Looks up the nav host in the layout just set, so this must follow setContentView.
    NavController navController = Navigation.findNavController(this, R.id.main_content);
    Integer startDestination;
    NavGraph graph;
    // A null action, like any action not listed, leaves the graph's default start destination
    // showing.
    if (action != null) {
      switch (action) {
      case "teamTrialViaSharingFeature":
        startDestination = R.id.create_team_trial_flow;
        // Each feature case uses the same pattern: set the flow as the start destination, navigate
        // to it with the extras, then return.
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.create_team_trial_flow, extras);
        return;
      case "changeEmailFeature":
        startDestination = R.id.change_email_flow;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.change_email_flow, extras);
        return;
      case "snippetSharingFeature":
        startDestination = R.id.shareSnippets;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.shareSnippets, extras);
        return;
      case "teamTrialInviteMembersFeature":
        startDestination = R.id.teamTrialExpiresInviteColleagues;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.teamTrialExpiresInviteColleagues);
        return;
      case "createDefaultSharedGroupFeature":
        startDestination = R.id.createDefaultSharedGroupFragment;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.createDefaultSharedGroupFragment, extras);
        return;
      case "teamTrialShareGroupFeature":
        startDestination = R.id.teamTrialExpiresShareGroupFragment;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.teamTrialExpiresShareGroupFragment, extras);
        return;
      case "changePasswordFeature":
        startDestination = R.id.change_password_flow;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.change_password_flow, extras);
        return;
      case "teamTrialManagePlanFeature":
        startDestination = R.id.teamTrialExpiresManagePlanFragment;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.teamTrialExpiresManagePlanFragment, extras);
        return;
      case "teamSurveyFeature":
        startDestination = R.id.teamSurveyFragment;
        navController.getGraph().setStartDestination(startDestination);
        navController.navigate(R.id.teamSurveyFragment, extras);
        return;
      case "singleSignOnFlow":
        int flowsCount;
        // Without extras, startDestination stays null. With extras, a missing key reads as 0
        // because getInt defaults to 0, and 0 selects passphraseExplanation.
        if (extras == null) {
          startDestination = null;
        } else {
          flowsCount = extras.getInt("navigationStartDestination");
          startDestination = flowsCount;
        }

        graph = navController.getNavInflater().inflate(R.navigation.single_sign_on_flow);
        // 0 starts at passphraseExplanation and 1 at singleSignOnSignIn. null or any other value
        // keeps the inflated graph's own start destination, with R.id.single_sign_on_flow used
        // only as a marker for that case.
        if (startDestination != null && startDestination == 0) {
          flowsCount = R.id.passphraseExplanation;
        } else if (startDestination != null && startDestination == 1) {
          flowsCount = R.id.singleSignOnSignIn;
        } else {
          flowsCount = R.id.single_sign_on_flow;
        }

        if (flowsCount != R.id.single_sign_on_flow) {
          graph.setStartDestination(flowsCount);
        }
        // Replaces the current graph and passes the extras as the start destination's arguments.
        navController.setGraph(graph, extras);
        break;
      case "multipleGroupSharingFeature":
        graph = navController.getGraph();
        Integer shareDestination = R.id.shareMultipleGroupsWithSearch;
        graph.setStartDestination(shareDestination);
        navController.navigate(R.id.shareMultipleGroupsWithSearch, extras);
        // Breaks instead of returning, but nothing follows the switch, so the effect is the same.
        break;
      default:
        break;
      }
    }

  }

  /**
   * Has no fields or methods. The public constructor only delegates to the private one.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
