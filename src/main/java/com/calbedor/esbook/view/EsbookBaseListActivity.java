/*
 * Plain subclass of ECFViewActivity that adds no members of its own.
 */
package com.calbedor.esbook.view;

import com.calbedor.commonframework.view.ECFViewActivity;

public class EsbookBaseListActivity extends ECFViewActivity {

}
