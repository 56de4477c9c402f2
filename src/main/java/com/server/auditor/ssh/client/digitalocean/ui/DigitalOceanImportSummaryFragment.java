/*
 * Import summary screen for DigitalOcean hosts. It inherits all of ImportFragmentBase's behaviour
 * and only supplies the one-host and many-hosts label strings.
 */
package com.server.auditor.ssh.client.digitalocean.ui;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.ui.ImportFragmentBase;

public class DigitalOceanImportSummaryFragment<T> extends ImportFragmentBase<T> {

    @Override
    protected int getOneHostLabelRes() {
        return R.string.do_imported_one_host;
    }

    @Override
    protected int getManyHostsLabelRes() {
        return R.string.do_imported_many_hosts;
    }

}
