package isee.vitrin.tvl.wizards;

import androidx.leanback.app.GuidedStepFragment;

/**
 * The base of the wizard's guided steps: the lightbar colour, the wallet charge and the
 * subscription.
 */
public abstract class WizardExampleBaseStepFragment extends GuidedStepFragment {
}
