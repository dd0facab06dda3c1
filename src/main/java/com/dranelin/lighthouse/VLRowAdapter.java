/*
 * Draws each XML item node as a list row: the title, date and speaker text views are filled from
 * the node's Title, VideoDate and People child elements, and any other child is ignored. A view
 * handed back by the list for reuse is cleared before it is filled.
 */
package com.dranelin.lighthouse;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VLRowAdapter extends ArrayAdapter<Node> {
    private ArrayList<Node> items;
    private Activity theHandler = null;
    /**
     * Layout inflated for each new row; it is the same resource id that the ArrayAdapter was
     * given.
     */
    private int resid;

    public VLRowAdapter(Context context, int textViewResourceId, ArrayList<Node> items, Activity handler) {
            super(context, textViewResourceId, items);
            this.items = items;
            theHandler = handler;
            this.resid = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflates through the handler activity, with no parent, only when the list offers
                // no view to reuse.
                LayoutInflater vi = (LayoutInflater)theHandler.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resid, null);
            }
            
            Node node = items.get(position);
            // A null entry returns the view unchanged, so a reused view keeps the text of its
            // previous row.
            if (node == null) 
            	return v;
            
            TextView txtTitle = (TextView) v.findViewById(R.id.rowTitle);
            TextView txtDate = (TextView) v.findViewById(R.id.rowDate);
            TextView txtDesp = (TextView) v.findViewById(R.id.rowDesp);
            // a reused row shows nothing of the row it showed before
            txtTitle.setText("");
            txtDate.setText("");
            txtDesp.setText("");

			NodeList childs = node.getChildNodes(); 
			for(int p = 0; p < childs.getLength(); p++ ) { 
				Node child = childs.item(p);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					// The text is the element's own value or the value of its first child; an
					// element with no children gives an empty string.
					String text = "";
					if(child.getNodeValue() == null) {
						if(child.getChildNodes().getLength() > 0)
							text = child.getChildNodes().item(0).getNodeValue();
					} else
						text = child.getNodeValue();

					if (child.getNodeName().equals("Title")) {
						txtTitle.setText(text);
					} else if (child.getNodeName().equals("VideoDate")) {
						String months = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";
						int dashIndex = text.indexOf('-');
						// a date without a dash is the year alone
						String year = dashIndex < 0 ? text : text.substring(0, dashIndex);
						text = text.substring(dashIndex+1);
						dashIndex = text.indexOf('-');
						int monthIndex = 0, day = 0;
						try {
							monthIndex = Integer.parseInt(text.substring(0, dashIndex)) - 1;
							day = Integer.parseInt(text.substring(dashIndex+1));
						} catch (Exception ex) {
						}
						// a month outside 1..12 shows as JAN too
						if (monthIndex < 0 || monthIndex > 11)
							monthIndex = 0;
						// The result has a leading space, e.g. "2010-03-07" shows as " 7 MAR
						// 2010"; a day that does not parse shows as 0.
						text = " " + day + " " + months.substring(monthIndex*3, monthIndex*3 + 3) + " " + year;
						txtDate.setText(text);
					} else if (child.getNodeName().equals("People")) {
						// The People value goes into the description field, not a separate speaker
						// view.
						txtDesp.setText(text);
					}
				}
            }
            return v;
    }

}
