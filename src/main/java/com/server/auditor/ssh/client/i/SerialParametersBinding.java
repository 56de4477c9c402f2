/*
 * Holds direct references to the views of the serial_connect_parameters layout, so callers can
 * read and change them without repeated lookups. Instances come only from bind. Callers can use
 * bind directly on an existing view tree, or use one of the inflate overloads, which inflate the
 * layout first and then bind its root. bind resolves every view by id in a fixed order and builds
 * the binding only when all of them are found; otherwise it throws with the resource name of the
 * first id that was absent. The root must be a RelativeLayout, because bind casts it before
 * calling the private constructor.
 */
package com.server.auditor.ssh.client.i;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

public final class SerialParametersBinding {

  /**
   * The view that bind was given, returned by getRoot; every other field was looked up under it.
   */
  @NonNull private final RelativeLayout rootView;

  /**
   * Found under R.id.baud_rate_input_field, an id that does not match the field name;
   * baudRateInputLayout is a separate lookup.
   */
  @NonNull public final AppCompatAutoCompleteTextView baudRateInput;

  @NonNull public final TextInputLayout baudRateInputLayout;

  @NonNull public final MaterialButton connectViaSerial;

  @NonNull public final AppCompatAutoCompleteTextView controlFlowInput;

  @NonNull public final TextInputLayout controlFlowInputLayout;

  @NonNull public final AppCompatTextView dataBitsLabel;

  /**
   * The RadioGroup and the buttons sevenDataBits and eightDataBits are looked up independently,
   * and this class does not check that the buttons sit inside the group.
   */
  @NonNull public final RadioGroup dataBitsSegments;

  @NonNull public final MaterialRadioButton eightDataBits;

  @NonNull public final MaterialRadioButton evenParity;

  @NonNull public final MaterialRadioButton noParity;

  /**
   * Like every field here it is required: if the layout lacks a FrameLayout with this id, bind
   * throws instead of leaving the field null.
   */
  @NonNull public final FrameLayout noSerialCableStub;

  @NonNull public final MaterialRadioButton oddParity;

  @NonNull public final MaterialRadioButton oneStopDataBit;

  @NonNull public final AppCompatTextView parityLabel;

  @NonNull public final RadioGroup paritySegments;

  @NonNull public final MaterialButton resetParameters;

  @NonNull public final NestedScrollView scrollView;

  @NonNull public final MaterialCardView serialParametersCardView;

  @NonNull public final ConstraintLayout serialParametersLayout;

  @NonNull public final MaterialRadioButton sevenDataBits;

  @NonNull public final AppCompatTextView stopBitsLabel;

  @NonNull public final RadioGroup stopBitsSegments;

  @NonNull public final MaterialRadioButton twoStopDataBits;

  /**
   * Private so that instances come only from bind, after every view has been resolved; the
   * references are stored with no further checks.
   */
  private SerialParametersBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatAutoCompleteTextView baudRateInput,
      @NonNull TextInputLayout baudRateInputLayout, @NonNull MaterialButton connectViaSerial,
      @NonNull AppCompatAutoCompleteTextView controlFlowInput,
      @NonNull TextInputLayout controlFlowInputLayout, @NonNull AppCompatTextView dataBitsLabel,
      @NonNull RadioGroup dataBitsSegments, @NonNull MaterialRadioButton eightDataBits,
      @NonNull MaterialRadioButton evenParity, @NonNull MaterialRadioButton noParity,
      @NonNull FrameLayout noSerialCableStub, @NonNull MaterialRadioButton oddParity,
      @NonNull MaterialRadioButton oneStopDataBit, @NonNull AppCompatTextView parityLabel,
      @NonNull RadioGroup paritySegments, @NonNull MaterialButton resetParameters,
      @NonNull NestedScrollView scrollView,
      @NonNull MaterialCardView serialParametersCardView,
      @NonNull ConstraintLayout serialParametersLayout,
      @NonNull MaterialRadioButton sevenDataBits, @NonNull AppCompatTextView stopBitsLabel,
      @NonNull RadioGroup stopBitsSegments, @NonNull MaterialRadioButton twoStopDataBits) {
    this.rootView = rootView;
    this.baudRateInput = baudRateInput;
    this.baudRateInputLayout = baudRateInputLayout;
    this.connectViaSerial = connectViaSerial;
    this.controlFlowInput = controlFlowInput;
    this.controlFlowInputLayout = controlFlowInputLayout;
    this.dataBitsLabel = dataBitsLabel;
    this.dataBitsSegments = dataBitsSegments;
    this.eightDataBits = eightDataBits;
    this.evenParity = evenParity;
    this.noParity = noParity;
    this.noSerialCableStub = noSerialCableStub;
    this.oddParity = oddParity;
    this.oneStopDataBit = oneStopDataBit;
    this.parityLabel = parityLabel;
    this.paritySegments = paritySegments;
    this.resetParameters = resetParameters;
    this.scrollView = scrollView;
    this.serialParametersCardView = serialParametersCardView;
    this.serialParametersLayout = serialParametersLayout;
    this.sevenDataBits = sevenDataBits;
    this.stopBitsLabel = stopBitsLabel;
    this.stopBitsSegments = stopBitsSegments;
    this.twoStopDataBits = twoStopDataBits;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SerialParametersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it.
   */
  @NonNull
  public static SerialParametersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout's own root rather than parent; attaching
    // is done by hand below, so root stays the view handed to bind.
    View root = inflater.inflate(R.layout.serial_connect_parameters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SerialParametersBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Labeled block: every failed lookup breaks out to the throw after it, with id still holding
    // the id that failed; reaching the return means all views were found.
    missingId: {
      // Lookups run in this order and stop at the first null, so when several views are missing
      // only the first one is reported; if both no_parity and scroll_view are absent, the message
      // names no_parity.
      id = R.id.baud_rate_input_field;
      AppCompatAutoCompleteTextView baudRateInput = rootView.findViewById(id);
      if (baudRateInput == null) {
        break missingId;
      }

      id = R.id.baud_rate_input_layout;
      TextInputLayout baudRateInputLayout = rootView.findViewById(id);
      if (baudRateInputLayout == null) {
        break missingId;
      }

      id = R.id.connect_via_serial;
      MaterialButton connectViaSerial = rootView.findViewById(id);
      if (connectViaSerial == null) {
        break missingId;
      }

      id = R.id.control_flow_input;
      AppCompatAutoCompleteTextView controlFlowInput = rootView.findViewById(id);
      if (controlFlowInput == null) {
        break missingId;
      }

      id = R.id.control_flow_input_layout;
      TextInputLayout controlFlowInputLayout = rootView.findViewById(id);
      if (controlFlowInputLayout == null) {
        break missingId;
      }

      id = R.id.data_bits_label;
      AppCompatTextView dataBitsLabel = rootView.findViewById(id);
      if (dataBitsLabel == null) {
        break missingId;
      }

      id = R.id.data_bits_segments;
      RadioGroup dataBitsSegments = rootView.findViewById(id);
      if (dataBitsSegments == null) {
        break missingId;
      }

      id = R.id.eight_data_bits;
      MaterialRadioButton eightDataBits = rootView.findViewById(id);
      if (eightDataBits == null) {
        break missingId;
      }

      id = R.id.even_parity;
      MaterialRadioButton evenParity = rootView.findViewById(id);
      if (evenParity == null) {
        break missingId;
      }

      id = R.id.no_parity;
      MaterialRadioButton noParity = rootView.findViewById(id);
      if (noParity == null) {
        break missingId;
      }

      id = R.id.no_serial_cable_stub;
      FrameLayout noSerialCableStub = rootView.findViewById(id);
      if (noSerialCableStub == null) {
        break missingId;
      }

      id = R.id.odd_parity;
      MaterialRadioButton oddParity = rootView.findViewById(id);
      if (oddParity == null) {
        break missingId;
      }

      id = R.id.one_stop_data_bit;
      MaterialRadioButton oneStopDataBit = rootView.findViewById(id);
      if (oneStopDataBit == null) {
        break missingId;
      }

      id = R.id.parity_label;
      AppCompatTextView parityLabel = rootView.findViewById(id);
      if (parityLabel == null) {
        break missingId;
      }

      id = R.id.parity_segments;
      RadioGroup paritySegments = rootView.findViewById(id);
      if (paritySegments == null) {
        break missingId;
      }

      id = R.id.reset_parameters;
      MaterialButton resetParameters = rootView.findViewById(id);
      if (resetParameters == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.serial_parameters_card_view;
      MaterialCardView serialParametersCardView = rootView.findViewById(id);
      if (serialParametersCardView == null) {
        break missingId;
      }

      id = R.id.serial_parameters_layout;
      ConstraintLayout serialParametersLayout = rootView.findViewById(id);
      if (serialParametersLayout == null) {
        break missingId;
      }

      id = R.id.seven_data_bits;
      MaterialRadioButton sevenDataBits = rootView.findViewById(id);
      if (sevenDataBits == null) {
        break missingId;
      }

      id = R.id.stop_bits_label;
      AppCompatTextView stopBitsLabel = rootView.findViewById(id);
      if (stopBitsLabel == null) {
        break missingId;
      }

      id = R.id.stop_bits_segments;
      RadioGroup stopBitsSegments = rootView.findViewById(id);
      if (stopBitsSegments == null) {
        break missingId;
      }

      id = R.id.two_stop_data_bits;
      MaterialRadioButton twoStopDataBits = rootView.findViewById(id);
      if (twoStopDataBits == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a RelativeLayout, even if all ids
      // were found.
      return new SerialParametersBinding((RelativeLayout) rootView, baudRateInput,
          baudRateInputLayout, connectViaSerial, controlFlowInput, controlFlowInputLayout,
          dataBitsLabel, dataBitsSegments, eightDataBits, evenParity, noParity, noSerialCableStub,
          oddParity, oneStopDataBit, parityLabel, paritySegments, resetParameters, scrollView,
          serialParametersCardView, serialParametersLayout, sevenDataBits, stopBitsLabel,
          stopBitsSegments, twoStopDataBits);
    }
    // getResourceName gives the package:type/entry form of the id, so the message names the
    // missing view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
