/*
 * Runs a Swing control window for a sync back end that it reaches over a local socket through a
 * CommandPeerAdapter held in the shared client field. The constructor lays out the components,
 * then starts one thread that puts an icon in the system tray and another that connects, waits for
 * the connection to end and connects again. Every command coming back goes through fireCommand,
 * which rebuilds one tab per configuration, routes output text to per-stream log areas and opens
 * the property editor. Menu handlers find the configuration behind the selected tab through
 * mapComponentConfiguration and send a command; edits flow from editConfiguration through the
 * table to saveConfiguration.
 */
package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.APPHotelConfiguration;
import br.com.ixritro.sync.driver.AppHitsApiConfiguration;
import br.com.ixritro.sync.driver.CMNetVHFCloudConfiguration;
import br.com.ixritro.sync.driver.CMNetVHFConfiguration;
import br.com.ixritro.sync.driver.CMNetVHSConfiguration;
import br.com.ixritro.sync.driver.CheckInNetHotelAlphaConfiguration;
import br.com.ixritro.sync.driver.CheckInNetHotelConfiguration;
import br.com.ixritro.sync.driver.DesbravadorConfiguration;
import br.com.ixritro.sync.driver.ESolutionConfiguration;
import br.com.ixritro.sync.driver.LexsisQueopsConfiguration;
import br.com.ixritro.sync.driver.LexsisQueopsDBConfiguration;
import br.com.ixritro.sync.driver.OclVoluxConfiguration;
import br.com.ixritro.sync.driver.SHCConfiguration;
import br.com.ixritro.sync.driver.SilbeckSBHotelConfiguration;
import br.com.ixritro.sync.driver.TesteConfiguration;
import br.com.ixritro.sync.manager.CommandListener;
import br.com.ixritro.sync.manager.CommandPeer;
import br.com.ixritro.sync.manager.CommandPeerAdapter;
import br.com.ixritro.sync.manager.SSLKeyManager;
import br.com.ixritro.sync.manager.command.Command;
import br.com.ixritro.sync.manager.command.CommandConnected;
import br.com.ixritro.sync.manager.command.CommandGetConfigurations;
import br.com.ixritro.sync.manager.command.CommandInitSyncThreads;
import br.com.ixritro.sync.manager.command.CommandInterruptSyncThreads;
import br.com.ixritro.sync.manager.command.CommandListThreads;
import br.com.ixritro.sync.manager.command.CommandNewConfiguration;
import br.com.ixritro.sync.manager.command.CommandOutput;
import br.com.ixritro.sync.manager.command.CommandRemoveConfiguration;
import br.com.ixritro.sync.manager.command.CommandSaveConfiguration;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.SocketFactory;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.DefaultTableModel;

/**
 * Implements CommandListener so that each new CommandPeerAdapter can take this window as its
 * listener; fireCommand is the single entry point for everything the back end sends.
 */
public class FrontEnd extends javax.swing.JFrame implements CommandListener {

    /**
     * Creates new form FrontEnd
     */
    public FrontEnd() {
        // Must run first: initTray passes popupMenu1 to the TrayIcon and both threads append to
        // jtaConnectionLog, so calling it later would leave those fields null when the threads use
        // them.
        this.initComponents();
        // The version is appended before initTray runs, because the tray thread reads getTitle()
        // for the icon tooltip and would otherwise show the bare title.
        this.setTitle(this.getTitle() + " - " + VersionControl.VERSION);
        this.initTray();
        // The constructor never calls setVisible(true) itself; whether the window first appears is
        // left to the tray thread, which hides it when an icon is added and shows it only when no
        // tray is supported.
        this.initClientSocket();
    }
    /**
     * Stays null until the tray thread builds the icon, and stays null for good when the tray is
     * unsupported or SystemTray.add fails; updateTrayImage checks it for that reason.
     */
    private TrayIcon trayIcon = null;
    /**
     * Both images are loaded by the tray thread and later handed to updateTrayImage by the
     * connection thread; where no tray exists they stay null, which is harmless because
     * updateTrayImage then does nothing.
     */
    Image imageConnected;
    Image imageDisconnected;

    private void initTray() {
        final JFrame frame = this;
        // The tray work runs on a thread of its own, so the constructor returns without waiting
        // for the icon to be built.
        new Thread() {
            @Override
            public void run() {
                if (SystemTray.isSupported()) {
                    SystemTray tray = SystemTray.getSystemTray();
                    imageConnected = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/br/com/ixritro/sync/resource/nabs.jpg"));
                    imageDisconnected = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/br/com/ixritro/sync/resource/nabsD.jpg"));
                    // The icon starts with the disconnected image; the connection thread switches
                    // it once a connection is made. The tooltip carries the title with the
                    // version, and popupMenu1 supplies the open and quit items.
                    trayIcon = new TrayIcon(imageDisconnected, frame.getTitle(), popupMenu1);
                    ActionListener actionListener = new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Each action event from the icon flips visibility, so one action
                            // shows a hidden window and the next hides it again.
                            frame.setVisible(!frame.isVisible());
                        }
                    };
                    // Scales the image to whatever size the platform gives the tray slot.
                    trayIcon.setImageAutoSize(true);
                    trayIcon.addActionListener(actionListener);
                    try {
                        tray.add(trayIcon);
                        // Once the icon is in place the window starts hidden; it comes back
                        // through the icon action or the open item of the popup.
                        frame.setVisible(false);
                    } catch (AWTException e) {
                        // The message goes to the connection log; the window stays in whatever
                        // state it had, since this branch does not change its visibility.
                        jtaConnectionLog.append("\nTrayIcon could not be added.\n");
                    }
                } else {
                    jtaConnectionLog.append("\nSystem Tray não é suportado.\n");
                    // With no tray icon to show the window again, closing it ends the process.
                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    frame.setVisible(true);
                }
            }
        }.start();
    }

    /**
     * Callers may reach this before the tray thread has created the icon or where no tray exists;
     * in both cases trayIcon is null and the image change is skipped.
     */
    private void updateTrayImage(Image image) {
        if (trayIcon != null) {
            trayIcon.setImage(image);
        }
    }

    private void initClientSocket() {
        try {
            // A failure here is only logged and printed; the connection thread below is still
            // started afterwards.
            SSLKeyManager.init();
        } catch (IOException ex) {
            jtaConnectionLog.append("Erro: " + ex.getMessage() + "\n");
            ex.printStackTrace();
        }
        // Kept in a local because inside the anonymous Thread, this refers to the thread, while
        // addCommandListener needs the window.
        final FrontEnd frame = this;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits one second before the first attempt; this is Thread.sleep on the
                    // connection thread, so an interrupt here also leaves through the outer catch
                    // and ends the thread.
                    sleep(1000);
                    // Reconnect loop. It connects, waits for the peer to end, then pauses 30 s and
                    // tries again, and a failed connect also pauses 30 s. Only an interrupt ends
                    // the loop, and because this thread is not a daemon, it keeps the JVM alive
                    // after the window is closed, where the tray icon can show it again.
                    while (true) {
                        try {
                            // Each pass creates a new socket and peer and overwrites the shared
                            // client field that every menu handler uses for sendCommand. When
                            // createSocket throws, client is not reassigned and still points to
                            // the previous peer.
                            client = new CommandPeerAdapter(SocketFactory.getDefault().createSocket("localhost", 12345));
                            // The window is added as listener before start, so fireCommand is
                            // attached before the peer begins to run.
                            client.addCommandListener(frame);
                            client.start();
                            jtaConnectionLog.append("CONECTADO ao BackEnd!\n");
                            // Moving the caret to the end of the text scrolls the log so the
                            // newest line is visible; the same two-step pattern follows every
                            // append in this class.
                            jtaConnectionLog.setCaretPosition(jtaConnectionLog.getText().length());
                            updateTrayImage(imageConnected);
                            // join is called on the object the field held at this moment; a later
                            // reassignment of client, such as by the manual connect item, does not
                            // change which peer this thread waits for.
                            client.join();
                            jtaConnectionLog.append("DESCONECTADO do BackEnd!\n");
                            jtaConnectionLog.setCaretPosition(jtaConnectionLog.getText().length());
                            updateTrayImage(imageDisconnected);
                        } catch (Exception ex) {
                            // Any exception in the block lands here, including a refused
                            // connection; the message is logged and the icon set to disconnected
                            // before the common pause below.
                            jtaConnectionLog.append("Erro: " + ex.getMessage() + "\n");
                            jtaConnectionLog.setCaretPosition(jtaConnectionLog.getText().length());
                            updateTrayImage(imageDisconnected);
                        }
                        // 30000 ms is the 30 second pause between attempts, taken after both a
                        // normal disconnect and a failure.
                        sleep(30000);
                    }
                } catch (InterruptedException ex) {
                    // An interrupt during either sleep ends the thread without a log entry.
                    return;
                }
            }
        }.start();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds every component before any of them is configured, so the listeners and layouts
        // below can refer to all of them.
        popupMenu1 = new PopupMenu();
        menuItem1 = new MenuItem();
        menuItem2 = new MenuItem();
        backPanel = new JPanel();
        jSplitPane2 = new JSplitPane();
        tabs = new JTabbedPane();
        jScrollPane3 = new JScrollPane();
        jtaConnectionLog = new JTextArea();
        jpConfig = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTable1 = new JTable();
        jPanel4 = new JPanel();
        jLabel2 = new JLabel();
        jlConfigurationId = new JLabel();
        jbCancel = new JButton();
        jButton2 = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem4 = new JMenuItem();
        jMenuItem5 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenu3 = new JMenu();
        jMenuItem2 = new JMenuItem();
        jSeparator1 = new JSeparator();
        jMenuItem23 = new JMenuItem();
        jMenuItem18 = new JMenuItem();
        jMenuItem11 = new JMenuItem();
        jMenuItem20 = new JMenuItem();
        jMenuItem14 = new JMenuItem();
        jMenuItem19 = new JMenuItem();
        jMenuItem17 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jMenuItem16 = new JMenuItem();
        jMenuItem13 = new JMenuItem();
        jMenuItem15 = new JMenuItem();
        jMenuItem12 = new JMenuItem();
        jMenuItem22 = new JMenuItem();
        jMenuItem21 = new JMenuItem();
        jMenu4 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jSeparator2 = new JSeparator();
        jMenuItem9 = new JMenuItem();
        jMenuItem10 = new JMenuItem();
        jSeparator3 = new JSeparator();
        jMenuItem7 = new JMenuItem();
        jMenuItem8 = new JMenuItem();

        // The popup menu built here is the one handed to the TrayIcon in initTray; its two items
        // are the only way to reach the window or quit while it is hidden.
        popupMenu1.setLabel("nabs-sync");

        menuItem1.setLabel("Abrir controlador");
        menuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItem1ActionPerformed(evt);
            }
        });
        popupMenu1.add(menuItem1);

        menuItem2.setLabel("Sair");
        menuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItem2ActionPerformed(evt);
            }
        });
        popupMenu1.add(menuItem2);

        // Closing the window disposes it without ending the process. The non-daemon connection
        // thread keeps running, and the tray icon can show the window again. Only "Sair" calls
        // System.exit, or closing the window where initTray finds no tray.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setTitle("Sincronizador NABS");

        // backPanel switches between two cards: "card1" holds the tabs and the connection log,
        // "card2" holds the configuration editor. The show calls in jbCancelActionPerformed,
        // jButton2ActionPerformed and editConfiguration use these names, so a rename must change
        // all of them.
        backPanel.setLayout(new CardLayout());

        // The divider starts 350 pixels from the top, and a resize weight of 1.0 gives all extra
        // height to the tabs while the connection log keeps its height.
        jSplitPane2.setDividerLocation(350);
        jSplitPane2.setDividerSize(5);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.setResizeWeight(1.0);
        jSplitPane2.setTopComponent(tabs);

        jtaConnectionLog.setEditable(false);
        jtaConnectionLog.setLineWrap(true);
        jScrollPane3.setViewportView(jtaConnectionLog);

        jSplitPane2.setBottomComponent(jScrollPane3);

        // CardLayout shows the first card added, so "card1" is what appears until
        // editConfiguration switches cards.
        backPanel.add(jSplitPane2, "card1");

        jpConfig.setBorder(BorderFactory.createEtchedBorder());

        // The table starts with no rows; editConfiguration fills it. Column 0 receives the
        // Property objects built from label and key, and column 1 receives the value text.
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Propriedade", "Valor"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, true
            };

            public Class getColumnClass(int columnIndex) {
                // columnIndex comes from the table and is 0 or 1, matching the two-element types
                // array and the two column names.
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // The row index is ignored, so in every row the value cell is editable and the
                // label cell never is.
                return canEdit [columnIndex];
            }
        });
        jScrollPane2.setViewportView(jTable1);

        jPanel4.setBorder(BorderFactory.createEtchedBorder());

        jLabel2.setText("Editando configuração:");

        jlConfigurationId.setText("...");

        jbCancel.setText("Cancelar");
        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelActionPerformed(evt);
            }
        });

        jButton2.setText("Salvar");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Horizontally, the label and the configuration id sit on the left, and a gap of at least
        // 514 pixels that can grow without limit pushes the save and cancel buttons to the right
        // edge.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jlConfigurationId)
                .addPreferredGap(ComponentPlacement.RELATED, 514, Short.MAX_VALUE)
                .addComponent(jButton2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbCancel)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jlConfigurationId)
                    .addComponent(jbCancel)
                    .addComponent(jButton2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout jpConfigLayout = new GroupLayout(jpConfig);
        jpConfig.setLayout(jpConfigLayout);
        // The table scroll pane and the header panel share the width, the table with a preferred
        // width of 869 pixels.
        jpConfigLayout.setHorizontalGroup(
            jpConfigLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpConfigLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpConfigLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 869, Short.MAX_VALUE)
                    .addComponent(jPanel4, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the header panel keeps its preferred height and the table takes all
        // remaining space, preferring 389 pixels.
        jpConfigLayout.setVerticalGroup(
            jpConfigLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpConfigLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The editor card is added second, so it is hidden at start.
        backPanel.add(jpConfig, "card2");

        jMenu1.setText("Conexão");

        // Lets the user open a connection by hand, in addition to the connection thread started by
        // the constructor.
        jMenuItem4.setText("Conectar servidor local");
        jMenuItem4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem4);

        // The reply to this request is printed into the connection log by fireCommand.
        jMenuItem5.setText("Listar threads no servidor");
        jMenuItem5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem5ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem5);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Configuração");

        // Each item in this submenu sends a CommandNewConfiguration naming one configuration
        // class; the back end's reply opens the editor through fireCommand.
        jMenu3.setText("Adicionar nova configuração");

        jMenuItem2.setText("Configuração Teste");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem2);
        // Separates the test entry from the configuration classes listed below it.
        jMenu3.add(jSeparator1);

        jMenuItem23.setText("Configuração APP Hits API");
        jMenuItem23.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem23ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem23);

        jMenuItem18.setText("Configuração APP Hotel");
        jMenuItem18.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem18ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem18);

        jMenuItem11.setText("Configuração Check-In NetHotel");
        jMenuItem11.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem11ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem11);

        jMenuItem20.setText("Configuração Check-In NetHotel Alpha");
        jMenuItem20.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem20ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem20);

        jMenuItem14.setText("Configuração CMNet VHF");
        jMenuItem14.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem14ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem14);

        jMenuItem19.setText("Configuração CMNet VHF Cloud");
        jMenuItem19.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem19ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem19);

        jMenuItem17.setText("Configuração CMNet VHS");
        jMenuItem17.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem17ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem17);

        jMenuItem6.setText("Configuração Desbravador");
        jMenuItem6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem6ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem6);

        jMenuItem16.setText("Configuração eSolution");
        jMenuItem16.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem16ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem16);

        jMenuItem13.setText("Configuração Lexsis Queops");
        jMenuItem13.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem13ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem13);

        jMenuItem15.setText("Configuração Lexsis Queops (DB)");
        jMenuItem15.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem15ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem15);

        jMenuItem12.setText("Configuração OCL Volux");
        jMenuItem12.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem12ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem12);

        jMenuItem22.setText("Configuração Silbeck SB Hotel");
        jMenuItem22.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem22ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem22);

        jMenuItem21.setText("Configuração Sociedade Hípica Campinas");
        jMenuItem21.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem21ActionPerformed(evt);
            }
        });
        jMenu3.add(jMenuItem21);

        jMenu2.add(jMenu3);

        // Every item in this submenu acts on the configuration behind the currently selected tab
        // and does nothing when no tab is selected.
        jMenu4.setText("Configuração selecionada");

        jMenuItem1.setText("Editar");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem1);

        jMenuItem3.setText("Remover");
        jMenuItem3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem3);
        jMenu4.add(jSeparator2);

        jMenuItem9.setText("Desativar");
        jMenuItem9.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem9ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem9);

        jMenuItem10.setText("Ativar");
        jMenuItem10.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem10ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem10);
        jMenu4.add(jSeparator3);

        jMenuItem7.setText("Iniciar threads");
        jMenuItem7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem7ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem7);

        jMenuItem8.setText("Interromper threads");
        jMenuItem8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem8ActionPerformed(evt);
            }
        });
        jMenu4.add(jMenuItem8);

        jMenu2.add(jMenu4);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        // backPanel fills the content pane with the default container gaps on all sides.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(backPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(backPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the window from the preferred sizes set above; it is still not visible at this
        // point.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Nothing was written into the configuration while editing, because values only live in the
     * table until save, so dropping the reference and the rows discards every change.
     */
    private void jbCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelActionPerformed
        this.configurationEdition = null;
        ((DefaultTableModel) this.jTable1.getModel()).setRowCount(0);
        ((CardLayout) this.backPanel.getLayout()).show(this.backPanel, "card1");
    }//GEN-LAST:event_jbCancelActionPerformed

    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        // With no tabs, getSelectedComponent returns null; HashMap.get(null) then returns null, so
        // nothing happens.
        Configuration conf = mapComponentConfiguration.get(tabs.getSelectedComponent());
        if (conf != null) {
            // The object handed to the editor is the one held by the tab, so saving writes the
            // table values into that same object before any reply from the back end arrives.
            this.editConfiguration(conf);
        }
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    /**
     * If no connection was ever made, client is null and sendCommand throws NullPointerException;
     * the catch prints it and the user sees nothing. Every send handler below shares this pattern.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(TesteConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem2ActionPerformed

    /**
     * The tab is not removed here; it disappears only when the back end answers with
     * CommandRemoveConfiguration, handled in fireCommand.
     */
    private void jMenuItem3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed
        try {
            Configuration conf = mapComponentConfiguration.get(tabs.getSelectedComponent());
            if (conf != null) {
                CommandRemoveConfiguration crc = new CommandRemoveConfiguration();
                crc.setConfiguration(conf);
                client.sendCommand(crc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem3ActionPerformed

    /**
     * Ends the edit still in progress, so the value being typed is kept, then copies every edited
     * row back into the configuration under construction. Column 0 holds the
     * Property that editConfiguration built from (label, key), and p.getValue() supplies the key.
     * The rows are cleared and the view switched back only after saveConfiguration returns, so
     * when sending fails the editor stays open with the edits.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        try {
            if (this.jTable1.isEditing()) {
                this.jTable1.getCellEditor().stopCellEditing();
            }
            DefaultTableModel dtm = (DefaultTableModel) this.jTable1.getModel();
            for (int i = 0; i < dtm.getRowCount(); i++) {
                // Properties is a Hashtable, so put would throw NullPointerException on a null
                // value; values in column 1 come from getProperty of listed keys or from the text
                // editor, so they are strings.
                Property p = (Property) dtm.getValueAt(i, 0);
                configurationEdition.getProperties().put(p.getValue(), dtm.getValueAt(i, 1));
            }
            // saveConfiguration sends a copy; an exception from it skips the next three steps,
            // leaving configurationEdition and the rows in place.
            this.saveConfiguration(configurationEdition);
            configurationEdition = null;
            ((DefaultTableModel) this.jTable1.getModel()).setRowCount(0);
            ((CardLayout) this.backPanel.getLayout()).show(this.backPanel, "card1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * This replaces client with a new peer but does not touch the connection thread, which keeps
     * waiting on the peer it started. The result is an extra connection, and the field now points
     * to the newest peer; no log line or tray change is made here.
     */
    private void jMenuItem4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem4ActionPerformed
        try {
            client = new CommandPeerAdapter(SocketFactory.getDefault().createSocket("localhost", 12345));
            client.addCommandListener(this);
            client.start();
        } catch (Exception ex) {
            jtaConnectionLog.append("Erro: " + ex.getMessage() + "\n");
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem4ActionPerformed

    /**
     * Only sends the request; the thread names arrive later in a CommandListThreads reply.
     */
    private void jMenuItem5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem5ActionPerformed
        try {
            CommandListThreads clt = new CommandListThreads();
            client.sendCommand(clt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem5ActionPerformed

    /**
     * Same pattern as the other new-configuration items: the back end decides what the new
     * configuration contains and sends it back for editing.
     */
    private void jMenuItem6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem6ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(DesbravadorConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem6ActionPerformed

    /**
     * Sends the configuration as it is held by the tab; the result, if any, reaches the window as
     * output commands.
     */
    private void jMenuItem7ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem7ActionPerformed
        try {
            Configuration conf = mapComponentConfiguration.get(tabs.getSelectedComponent());
            if (conf != null) {
                CommandInitSyncThreads cist = new CommandInitSyncThreads();
                cist.setConfiguration(conf);
                client.sendCommand(cist);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem7ActionPerformed

    /**
     * Mirrors the start handler with a CommandInterruptSyncThreads for the same selected
     * configuration.
     */
    private void jMenuItem8ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem8ActionPerformed
        try {
            Configuration conf = mapComponentConfiguration.get(tabs.getSelectedComponent());
            if (conf != null) {
                CommandInterruptSyncThreads cist = new CommandInterruptSyncThreads();
                cist.setConfiguration(conf);
                client.sendCommand(cist);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem8ActionPerformed

    /**
     * Sets "disabled" to "1" on the tab's own configuration and then saves a copy; the tab is
     * rebuilt when the CommandSaveConfiguration reply arrives.
     */
    private void jMenuItem9ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem9ActionPerformed
        try {
            Configuration conf = mapComponentConfiguration.get(tabs.getSelectedComponent());
            if (conf != null) {
                conf.getProperties().setProperty("disabled", "1");
                this.saveConfiguration(conf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem9ActionPerformed

    /**
     * Writes "0" into the same "disabled" key, undoing the disable handler through the same save
     * path.
     */
    private void jMenuItem10ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem10ActionPerformed
        try {
            Configuration conf = mapComponentConfiguration.get(tabs.getSelectedComponent());
            if (conf != null) {
                conf.getProperties().setProperty("disabled", "0");
                this.saveConfiguration(conf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem10ActionPerformed

    /**
     * Another new-configuration request; only the class passed to setNewClass differs between
     * these handlers.
     */
    private void jMenuItem11ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem11ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(CheckInNetHotelConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem11ActionPerformed

    private void jMenuItem12ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem12ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(OclVoluxConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem12ActionPerformed

    private void jMenuItem13ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem13ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(LexsisQueopsConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem13ActionPerformed

    private void jMenuItem14ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem14ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(CMNetVHFConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem14ActionPerformed

    private void menuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItem1ActionPerformed
        // Unlike the tray icon action, which toggles, this item only ever shows the window.
        this.setVisible(true);
    }//GEN-LAST:event_menuItem1ActionPerformed

    private void menuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItem2ActionPerformed
        // Status 0 ends the JVM with every thread in it, including the connection loop, without
        // closing the socket first.
        System.exit(0);
    }//GEN-LAST:event_menuItem2ActionPerformed

    private void jMenuItem15ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem15ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(LexsisQueopsDBConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem15ActionPerformed

    private void jMenuItem16ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem16ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(ESolutionConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem16ActionPerformed

    private void jMenuItem17ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem17ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(CMNetVHSConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem17ActionPerformed

    private void jMenuItem18ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem18ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(APPHotelConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem18ActionPerformed

    private void jMenuItem19ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem19ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(CMNetVHFCloudConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem19ActionPerformed

    private void jMenuItem20ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem20ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(CheckInNetHotelAlphaConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem20ActionPerformed

    private void jMenuItem21ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem21ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(SHCConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem21ActionPerformed

    private void jMenuItem22ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem22ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(SilbeckSBHotelConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem22ActionPerformed

    private void jMenuItem23ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem23ActionPerformed
        try {
            CommandNewConfiguration cnc = new CommandNewConfiguration();
            cnc.setNewClass(AppHitsApiConfiguration.class);
            client.sendCommand(cnc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jMenuItem23ActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creates the window on the event dispatch thread; the constructor then starts the tray
        // and connection threads itself, so nothing else is needed here.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FrontEnd();
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel backPanel;
    private JButton jButton2;
    private JLabel jLabel2;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem10;
    private JMenuItem jMenuItem11;
    private JMenuItem jMenuItem12;
    private JMenuItem jMenuItem13;
    private JMenuItem jMenuItem14;
    private JMenuItem jMenuItem15;
    private JMenuItem jMenuItem16;
    private JMenuItem jMenuItem17;
    private JMenuItem jMenuItem18;
    private JMenuItem jMenuItem19;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem20;
    private JMenuItem jMenuItem21;
    private JMenuItem jMenuItem22;
    private JMenuItem jMenuItem23;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    private JMenuItem jMenuItem6;
    private JMenuItem jMenuItem7;
    private JMenuItem jMenuItem8;
    private JMenuItem jMenuItem9;
    private JPanel jPanel4;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSplitPane jSplitPane2;
    /**
     * The editor table; its rows exist only between editConfiguration and a save or cancel.
     */
    private JTable jTable1;
    private JButton jbCancel;
    private JLabel jlConfigurationId;
    private JPanel jpConfig;
    /**
     * The shared log: the tray thread, the connection thread, the manual connect handler and
     * fireCommand all append to it, and output commands with no configuration id end up here.
     */
    private JTextArea jtaConnectionLog;
    private MenuItem menuItem1;
    private MenuItem menuItem2;
    /**
     * Passed to the TrayIcon, not to the window, so it is only reachable from the tray.
     */
    private PopupMenu popupMenu1;
    /**
     * One tab per configuration; each tab's panel is the key used in mapComponentConfiguration to
     * find its configuration.
     */
    private JTabbedPane tabs;
    // End of variables declaration//GEN-END:variables
    private CommandPeerAdapter client;

    /**
     * Replaces an existing tab for the same configuration, or appends a new one. Each log stream
     * gets a key of id, stream and name: id "7" with name "Hotel" gives "7-NabsToErp-Hotel".
     * fireCommand looks up configId + "-" + threadName, so output reaches this area only from a
     * thread named "NabsToErp-Hotel" with config id "7".
     */
    private void addConfigurationTab(Configuration conf) {
        // Whether a configuration from a reply matches an existing tab depends on how
        // Configuration implements equals and hashCode.
        if (mapConfigurationComponent.get(conf) != null) {
            this.removeConfigurationTab(conf);
        }
        // Removes the password from the configuration object itself, so neither the tab nor a
        // later save through saveConfiguration carries it.
        conf.getProperties().remove("syncPassword");
        JPanel panel = new JPanel();
        // The tab title is conf.toString(); the panel is added before its content is built.
        tabs.addTab(conf.toString(), panel);
        panel.setLayout(new BorderLayout());
        JTabbedPane logsTabs = new JTabbedPane(JTabbedPane.BOTTOM);
        panel.add(logsTabs, BorderLayout.CENTER);
        // Only the exact value "1" hides a stream; when the property is missing, "1".equals(null)
        // is false and the log area is created.
        if (!"1".equals(conf.getProperties().getProperty("nabsToErpDisabled"))) {
            JScrollPane jspL = new JScrollPane();
            JTextArea jtaL = new JTextArea();
            jtaL.setEditable(false);
            jtaL.setLineWrap(true);
            jspL.setViewportView(jtaL);
            logsTabs.addTab("Log NabsToErp", jspL);
            this.mapNameJTextArea.put(conf.getId() + "-NabsToErp-" + conf.getProperties().getProperty("name"), jtaL);
        }
        if (!"1".equals(conf.getProperties().getProperty("erpToNabsDisabled"))) {
            JScrollPane jspR = new JScrollPane();
            JTextArea jtaR = new JTextArea();
            jtaR.setEditable(false);
            jtaR.setLineWrap(true);
            jspR.setViewportView(jtaR);
            logsTabs.addTab("Log ErpToNabs", jspR);
            this.mapNameJTextArea.put(conf.getId() + "-ErpToNabs-" + conf.getProperties().getProperty("name"), jtaR);
        }
        if (!"1".equals(conf.getProperties().getProperty("erpQueryDisabled"))) {
            JScrollPane jspR = new JScrollPane();
            JTextArea jtaR = new JTextArea();
            jtaR.setEditable(false);
            jtaR.setLineWrap(true);
            jspR.setViewportView(jtaR);
            logsTabs.addTab("Log ErpQuery", jspR);
            this.mapNameJTextArea.put(conf.getId() + "-ErpQuery-" + conf.getProperties().getProperty("name"), jtaR);
        }
        // Both maps are updated together so every tab can be found from its configuration and the
        // other way round; removeConfigurationTab and fireCommand keep them in step.
        this.mapComponentConfiguration.put(panel, conf);
        this.mapConfigurationComponent.put(conf, panel);
    }

    /**
     * Does nothing when the configuration has no tab. The log-area entries in mapNameJTextArea are
     * left in place.
     */
    private void removeConfigurationTab(Configuration conf) {
        Component c = this.mapConfigurationComponent.get(conf);
        if (c != null) {
            this.tabs.remove(c);
            this.mapConfigurationComponent.remove(conf);
            this.mapComponentConfiguration.remove(c);
        }
    }

    /**
     * Fills the editor table and switches to card "card2". Rows and a cell edit left by an edit
     * still open are dropped first, so they never reach this configuration. Keys ending
     * in "Label" are not rows; they name another key. For example, "host" with "hostLabel" =
     * "Servidor" shows "Servidor", and a key without a label shows the key itself.
     */
    private void editConfiguration(Configuration conf) {
        // Keeps the configuration for jButton2ActionPerformed; for a new configuration this is the
        // object sent back in the CommandNewConfiguration reply.
        this.configurationEdition = conf;
        this.jlConfigurationId.setText(conf.getId());
        DefaultTableModel dtm = (DefaultTableModel) this.jTable1.getModel();
        this.jTable1.removeEditor();
        dtm.setRowCount(0);
        // stringPropertyNames returns a set with no defined order, so the row order is not fixed
        // between calls.
        for (String key : conf.getProperties().stringPropertyNames()) {
            if (key.endsWith("Label")) {
                continue;
            }
            // Only non-label keys reach this line, so a label key is never shown as a row of its
            // own.
            String label = (conf.getProperties().getProperty(key + "Label") != null ? conf.getProperties().getProperty(key + "Label") : key);
            int i = dtm.getRowCount();
            // Grows the model by one row, then fills both cells of that new last row.
            dtm.setRowCount(i + 1);
            dtm.setValueAt(new Property(label, key), i, 0);
            dtm.setValueAt(conf.getProperties().getProperty(key), i, 1);
        }
        ((CardLayout) this.backPanel.getLayout()).show(this.backPanel, "card2");
    }

    /**
     * Builds a fresh Configuration from the same config dir and copies every property into it, so
     * the command carries a new object with the same values rather than the caller's own object.
     */
    private void saveConfiguration(Configuration configuration) throws IOException {
        Configuration conf = new Configuration(configuration.getConfigDir());
        conf.getProperties().putAll(configuration.getProperties());
        CommandSaveConfiguration csc = new CommandSaveConfiguration();
        csc.setConfiguration(conf);
        // Prints the copy, its id and its properties to standard error before sending.
        System.err.println(conf);
        System.err.println(conf.getId());
        System.err.println(conf.getProperties());
        // An IOException from sending goes to the caller, which catches it.
        client.sendCommand(csc);
    }
    /**
     * Tab panel to configuration, read by every menu handler acting on the selected tab;
     * mapConfigurationComponent holds the same pairs the other way round.
     */
    private Map<Component, Configuration> mapComponentConfiguration = new HashMap<Component, Configuration>();
    private Map<Configuration, Component> mapConfigurationComponent = new HashMap<Configuration, Component>();
    /**
     * Log areas keyed by id, stream and name, as built in addConfigurationTab and looked up for
     * CommandOutput.
     */
    private Map<String, JTextArea> mapNameJTextArea = new HashMap<String, JTextArea>();
    /**
     * Non-null only while the editor card is open; set by editConfiguration and cleared by save
     * and cancel.
     */
    private Configuration configurationEdition;

    /**
     * Dispatches on the command's runtime class; each type is checked in turn and an unlisted type
     * is only printed. Any exception is printed and the command dropped.
     */
    @Override
    public void fireCommand(Command command, CommandPeer commandPeer) {
        try {
            System.out.println(command);
            if (command instanceof CommandConnected) {
                // Right after connecting, the full configuration list is requested, and its reply
                // rebuilds the tabs.
                commandPeer.sendCommand(new CommandGetConfigurations());
            } else if (command instanceof CommandGetConfigurations) {
                // A full list replaces every tab and both maps; mapNameJTextArea is not cleared,
                // so keys that are built again are overwritten with the new areas.
                tabs.removeAll();
                mapConfigurationComponent.clear();
                mapComponentConfiguration.clear();
                for (Configuration config : ((CommandGetConfigurations) command).getConfigurations()) {
                    addConfigurationTab(config);
                }
            } else if (command instanceof CommandListThreads) {
                jtaConnectionLog.append("\nLista de threads:\n");
                for (String thread : ((CommandListThreads) command).getThreadList()) {
                    jtaConnectionLog.append("\t" + thread + "\n");
                }
                jtaConnectionLog.append("\n");
                jtaConnectionLog.setCaretPosition(jtaConnectionLog.getText().length());
            } else if (command instanceof CommandNewConfiguration) {
                // Opens the editor for the new configuration; no tab is added until the back end
                // answers the save.
                editConfiguration(((CommandNewConfiguration) command).getConfiguration());
            } else if (command instanceof CommandOutput) {
                JTextArea jtaTemp = null;
                // Output with no configuration id belongs to the back end as a whole and goes to
                // the connection log.
                if (((CommandOutput) command).getConfigId() == null) {
                    jtaTemp = jtaConnectionLog;
                } else {
                    // With config id "7" and thread name "ErpQuery-Hotel", the key is
                    // "7-ErpQuery-Hotel", which exists only if that stream was not disabled when
                    // the tab was built.
                    jtaTemp = mapNameJTextArea.get(((CommandOutput) command).getConfigId() + "-" + ((CommandOutput) command).getThreadName());
                }
                if (jtaTemp != null) {
                    jtaTemp.append(((CommandOutput) command).getContent());
                    jtaTemp.setCaretPosition(jtaTemp.getText().length());
                } else {
                    // Output for a stream with no log area is printed to standard output instead
                    // of being shown.
                    System.out.println("Thread sem janela de log definida: " + ((CommandOutput) command).getConfigId() + "-" + ((CommandOutput) command).getThreadName());
                }
            } else if (command instanceof CommandRemoveConfiguration) {
                // The removal reply carries the configuration to drop; removing one that has no
                // tab does nothing.
                removeConfigurationTab(((CommandRemoveConfiguration) command).getConfiguration());
            } else if (command instanceof CommandSaveConfiguration) {
                // A save reply replaces the tab through addConfigurationTab; because addTab
                // appends, a replaced tab moves to the last position.
                addConfigurationTab(((CommandSaveConfiguration) command).getConfiguration());
            }
        } catch (Exception ex) {
            // Failures while handling one command are printed and the listener carries on with the
            // next command.
            ex.printStackTrace();
        }
    }
}
