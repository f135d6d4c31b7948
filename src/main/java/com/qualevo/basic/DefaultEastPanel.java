/*
 * Builds the side panel of the player as a tabbed pane with one session-info tab. The constructor
 * only stores opt and control and creates the empty tab pane. addTabPanel builds the content,
 * reading opt.beginmillisecond, opt.endmillisecond and the SessionInfo JSON in opt.Info at that
 * moment, so these must be filled before it is called. The labels use format strings from the
 * language bundle, and dateDiff turns the begin-to-end span into days, hours, minutes and seconds.
 */
package com.qualevo.basic;

import com.alibaba.fastjson.JSON;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DefaultEastPanel extends JPanel{
    private static final long serialVersionUID = 1L;
    
    protected Options opt = null;
    protected DefaultPlayControl control = null;
    
    protected JPanel infoPanel = null;
    protected JTabbedPane tabPanel = null;
    
    public DefaultEastPanel(Options opt, DefaultPlayControl control) {
        this.opt = opt;
        this.control = control;
        this.tabPanel = new JTabbedPane();
    }
    
    /**
     * Each call builds a fresh info panel and adds another tab, so it is meant to run once.
     */
    public void addTabPanel() {
        this.setLayout(new BorderLayout());
        this.infoPanel = createSessionInfoPanel(opt);
        this.tabPanel.addTab(opt.getString("SESSION_INFO"), infoPanel);
        
        this.add(tabPanel);
    }
    
    /**
     * The end time and the duration show the UNKOWN text unless endmillisecond is positive, for
     * example while the session has no recorded end.
     */
    private JPanel createSessionInfoPanel(Options opt) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String begintime = format.format(new Date(opt.beginmillisecond));
        String endtime = opt.getString("UNKOWN");
        if (opt.endmillisecond > 0) {
            endtime = format.format(new Date(opt.endmillisecond));
        }
        
        SessionInfo session = JSON.parseObject(opt.Info, SessionInfo.class);
        
        panel.add(new JLabel(String.format(opt.getString("BEGINTIME"), begintime)));
        panel.add(new JLabel(String.format(opt.getString("ENDTIME"), endtime)));
        
        if (opt.endmillisecond > 0) {
            panel.add(new JLabel(String.format(opt.getString("DURATION"), dateDiff(opt))));
        } else {
            panel.add(new JLabel(String.format(opt.getString("DURATION"), opt.getString("UNKOWN"))));
        }
        
        // Long names are shortened to 15 characters; the full text goes to the tooltip
        String username = session.getUsername();
        if (username.length() > 15) {
            String name = username.substring(0, 15) + "...";
            JLabel lab_user_name = new JLabel(String.format(opt.getString("USERNAME"), name));
            lab_user_name.setToolTipText(username);
            panel.add(lab_user_name);
        } else {
            panel.add(new JLabel(String.format(opt.getString("USERNAME"), username)));
        }
        
        String res_name = session.getResource_name();
        // The device name and the account below follow the same 15-character cut with a tooltip.
        if (res_name.length() > 15) {
            String dev_name = res_name.substring(0, 15) + "...";
            JLabel lab_res_name = new JLabel(String.format(opt.getString("DEVICE_NAME"), dev_name));
            lab_res_name.setToolTipText(res_name);
            panel.add(lab_res_name);
        }
        else {
            panel.add(new JLabel(String.format(opt.getString("DEVICE_NAME"), res_name)));
        }
        
        panel.add(new JLabel(String.format(opt.getString("DEVICE_ADDRESS"), session.getResource_ip())));
        // The numeric service type is shown as a name through opt.getServiceName.
        panel.add(new JLabel(String.format(opt.getString("SERVICE_TYPE"), opt.getServiceName(session.getService_type()))));
        panel.add(new JLabel(String.format(opt.getString("SERVICE_PORT"), session.getResource_port())));
        
        String account_name = session.getAccount();
        if (account_name.length() > 15) {
            String account = account_name.substring(0, 15) + "...";
            JLabel lab_account = new JLabel(String.format(opt.getString("ACCOUNT"), account));
            lab_account.setToolTipText(account_name);
            panel.add(lab_account);
        }
        else {
            panel.add(new JLabel(String.format(opt.getString("ACCOUNT"), account_name)));
        }
        
        panel.add(new JLabel(String.format(opt.getString("TOOL_NAME"), session.getTool_name())));
        
        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.add(panel, BorderLayout.NORTH);
        
        return infoPanel;
    }
    
    /**
     * Splits the span by repeated division. For example 90061000 ms gives 1 day, leaving 3661000,
     * then 1 hour, leaving 61000, then 1 minute, leaving 1000, then 1 second.
     */
    private String dateDiff(Options opt){
        int days, hours, minutes, seconds;
        long millisecond = opt.endmillisecond - opt.beginmillisecond;
        
        days = (int) (millisecond / (24 * 3600 * 1000));
        // The long cast matters because days times 86400000 overflows int from 25 days on. The
        // later products stay below one day, so they fit in int.
        millisecond -= (long) days * (24 * 3600 * 1000);
        hours = (int) (millisecond / (3600 * 1000));
        millisecond -= hours * (3600 * 1000);
        minutes = (int) (millisecond / (60 * 1000));
        millisecond -= minutes * (60 * 1000);
        seconds = (int) (millisecond / 1000);
        
        return String.format(opt.getString("DURATION_FORMAT"), days, hours, minutes, seconds);
    }
}
