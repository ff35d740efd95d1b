/*
 * Drives one FrontEnd window, connected to one BackEnd JVM, through eleven ordered tests that
 * share state, each starting from what the earlier ones left. start() writes a single hotel
 * configuration and waits for the BackEnd and the window's first tab; the tests then click menus
 * and buttons on the event thread and poll private FrontEnd fields, read by reflection, until the
 * expected text, tabs or files appear. Test 5 creates the tabs Novo 1 and Novo 3 to Novo 15, which
 * test 9 relies on, and test 11 replaces the BackEnd process that stop() then destroys.
 */
package br.com.ixritro.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.TesteConfiguration;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/** The FrontEnd window, under the display of DISPLAY, driven through its menus against a BackEnd. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrontEndTest {

    private File home;
    private File confs;
    /**
     * Replaced in test 11 with the new BackEnd process, so stop() destroys whichever one is
     * running.
     */
    private Process backEnd;
    private FrontEnd frontEnd;

    @BeforeAll
    void start() throws Exception {
        home = Files.createTempDirectory(new File("target").toPath(), "fe").toFile();
        confs = new File(home, ".nabs-sync");
        StandIns.client("fe1", "Teste");
        Configuration hotel = StandIns.config(new TesteConfiguration(), new File(confs, "hotel"), "fe1",
                "name", "Hotel", "erpQueryDisabled", "1", "syncPassword", "segredo");
        hotel.save();
        backEnd = StandIns.start(home, new File(home, "stdout"), "br.com.ixritro.sync.BackEnd");
        // Waits until the BackEnd log shows the ManagerServer port, so the window has a server to
        // connect to.
        StandIns.await("BackEnd", () -> backEndLog().contains("ManagerServer na porta 12345"));
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> frontEnd = new FrontEnd());
        // addConfigurationTab fills the tab after adding it, and maps it to its configuration last.
        StandIns.await("conexão", () -> connectionLog().contains("CONECTADO ao BackEnd!") && field("mapComponentConfiguration", Map.class).size() == 1);
    }

    @AfterAll
    void stop() throws Exception {
        frontEnd.dispose();
        backEnd.destroy();
        backEnd.waitFor();
    }

    @Test
    @Order(1)
    void showsTheWindowWithATabPerConfigurationAndALogTabPerDirection() throws Exception {
        assertTrue(frontEnd.isVisible());
        // The test expects the window to report in its connection log that no system tray is
        // available.
        assertTrue(connectionLog().contains("System Tray não é suportado."));
        assertEquals("Hotel", tabs().getTitleAt(0));
        // The first child of the configuration's tab is the pane of log tabs; with
        // erpQueryDisabled set, only two directions are expected, in this order.
        JTabbedPane logs = (JTabbedPane) ((java.awt.Container) tabs().getComponentAt(0)).getComponent(0);
        assertEquals(2, logs.getTabCount());
        assertEquals("Log NabsToErp", logs.getTitleAt(0));
        assertEquals("Log ErpToNabs", logs.getTitleAt(1));
    }

    @Test
    @Order(2)
    void eachThreadsOutputReachesItsOwnLogTab() throws Exception {
        StandIns.write(new File(StandIns.NABS_DATA, "fe1/pending"), "registro da janela");
        // Log areas are keyed by configuration id and thread name joined with a dash: hotel and
        // NabsToErp-Hotel give hotel-NabsToErp-Hotel; an unknown key yields null here.
        JTextArea nabsToErp = logArea("hotel-NabsToErp-Hotel");
        StandIns.await("log NabsToErp", () -> nabsToErp.getText().contains("Processando: (registro da janela)"));
        assertFalse(logArea("hotel-ErpToNabs-Hotel").getText().contains("registro da janela"));
        assertFalse(connectionLog().contains("registro da janela"));
    }

    @Test
    @Order(3)
    void listsTheBackEndsThreads() throws Exception {
        click(menuItem("Conexão", "Listar threads no servidor"));
        StandIns.await("lista", () -> connectionLog().contains("Lista de threads:"));
        StandIns.await("threads", () -> connectionLog().contains("NabsToErp-Hotel") && connectionLog().contains("ManagerServer"));
    }

    @Test
    @Order(4)
    void connectsToTheLocalServerAgain() throws Exception {
        // Kept to check that reconnecting builds a new tab component instead of reusing this one.
        Component tab = tabs().getComponentAt(0);
        click(menuItem("Conexão", "Conectar servidor local"));
        // split with limit -1 keeps trailing empty parts, so length 3 means the text occurs
        // exactly twice: the connection from start() and this one.
        StandIns.await("segunda conexão", () -> backEndLog().split("FrontEnd conectado", -1).length == 3);
        StandIns.await("abas refeitas", () -> tabs().getTabCount() == 1 && tabs().getComponentAt(0) != tab
                && field("mapComponentConfiguration", Map.class).size() == 1);
        StandIns.await("saída do BackEnd no log de conexão", () -> connectionLog().contains("[BackEnd] [INFO] FrontEnd conectado"));
    }

    @Test
    @Order(5)
    void addsEachTypeWithItsDefaultsAndSavesOrCancels() throws Exception {
        JMenu add = (JMenu) menuItem("Configuração", "Adicionar nova configuração");
        int types = 0;
        for (Component c : add.getMenuComponents()) {
            // Children that are not JMenuItems are skipped and not counted as types.
            if (!(c instanceof JMenuItem)) {
                continue;
            }
            types++;
            int tabsBefore = tabs().getTabCount();
            click((JMenuItem) c);
            // Clicking loads the type's defaults into the editor table; waiting for rows avoids
            // reading it before it is filled.
            StandIns.await("editor de " + ((JMenuItem) c).getText(), () -> table().getRowCount() > 0);
            assertEquals("Nome da configuração (NomeHotel/NomePMS)", valueByKey("name")[0]);
            assertEquals("1", valueByKey("clientId")[1]);
            // The id shown in the editor names the folder under confs that saving creates.
            String id = (String) field("jlConfigurationId", javax.swing.JLabel.class).getText();
            Configuration defaults = (Configuration) field("configurationEdition", Configuration.class);
            // Keys ending in Label hold row labels, not settings, so each other key is one table
            // row.
            assertEquals(defaults.getProperties().stringPropertyNames().stream().filter(k -> !k.endsWith("Label")).count(), table().getRowCount());
            // Only the second type is cancelled, to check that cancelling clears the editor and
            // writes no folder or tab; the other fourteen are saved.
            if (types == 2) {
                click(button("Cancelar"));
                assertEquals(0, table().getRowCount());
                // Gives any file write time to happen before checking that none did.
                Thread.sleep(300);
                assertFalse(new File(confs, id).exists());
                assertEquals(tabsBefore, tabs().getTabCount());
                continue;
            }
            table().getModel().setValueAt("Novo " + types, rowOf("name"), 1);
            click(button("Salvar"));
            int expected = tabsBefore + 1;
            StandIns.await("aba nova", () -> tabs().getTabCount() == expected);
            assertEquals("Novo " + types, tabs().getTitleAt(expected - 1));
            assertTrue(new File(confs, id + "/config").isFile() && new File(confs, id + "/config-bkp").isFile());
            Configuration saved = new Configuration(new File(confs, id));
            saved.load();
            // Saved properties must equal the type's defaults with only the name changed.
            defaults.getProperties().setProperty("name", "Novo " + types);
            assertEquals(defaults.getProperties(), saved.getProperties());
        }
        // Fifteen types: Novo 1 and Novo 3 to Novo 15 are saved, and the second is cancelled.
        assertEquals(15, types);
    }

    @Test
    @Order(6)
    void editsAndSavesKeepingTheSyncPasswordOnlyInTheBackEnd() throws Exception {
        // Editar while the editor of a new configuration is still open
        click(menuItem("Configuração", "Adicionar nova configuração", "Configuração APP Hits API"));
        // The editor counts as ready only once both the edited object and the row count match the
        // AppHitsApi defaults.
        StandIns.await("editor da nova", () -> field("configurationEdition", Configuration.class) instanceof br.com.ixritro.sync.driver.AppHitsApiConfiguration
                && table().getRowCount() == new br.com.ixritro.sync.driver.AppHitsApiConfiguration().getProperties().stringPropertyNames().stream().filter(k -> !k.endsWith("Label")).count());
        select("Hotel");
        click(menuItem("Configuração", "Configuração selecionada", "Editar"));
        StandIns.await("editor", () -> "hotel".equals(field("jlConfigurationId", javax.swing.JLabel.class).getText()));
        // baseEndpoint has no row because the hotel file lacks it; syncPassword has no row
        // although the file holds it.
        assertEquals(-1, rowOf("baseEndpoint"));
        assertEquals(-1, rowOf("syncPassword"));
        JTable table = table();
        int row = rowOf("erpToNabsSleep");
        // typed into the cell editor, with no Enter before Salvar
        SwingUtilities.invokeAndWait(() -> {
            table.editCellAt(row, 1);
            ((javax.swing.JTextField) table.getEditorComponent()).setText("7");
        });
        // Salvar must stop the open edit and keep its value; the check after it proves the editor
        // was closed.
        click(button("Salvar"));
        assertFalse(table.isEditing());
        StandIns.await("gravado", () -> "7".equals(onDisk("hotel").getProperty("erpToNabsSleep")));
        // The hidden password must survive the save, and the missing endpoint must not be added
        // with a default.
        assertEquals("segredo", onDisk("hotel").getProperty("syncPassword"));
        assertNull(onDisk("hotel").getProperty("baseEndpoint"));
    }

    @Test
    @Order(7)
    void disablesAndEnables() throws Exception {
        select("Hotel");
        click(menuItem("Configuração", "Configuração selecionada", "Desativar"));
        // A disabled configuration keeps its tab, titled with (Inativa) after the name.
        StandIns.await("inativa", () -> tabTitles().contains("Hotel (Inativa)"));
        assertEquals("1", onDisk("hotel").getProperty("disabled"));
        select("Hotel (Inativa)");
        click(menuItem("Configuração", "Configuração selecionada", "Ativar"));
        // List.contains compares whole titles, so this matches only once the (Inativa) suffix is
        // gone.
        StandIns.await("ativa", () -> tabTitles().contains("Hotel"));
        assertEquals("0", onDisk("hotel").getProperty("disabled"));
    }

    @Test
    @Order(8)
    void interruptsAndStartsThreads() throws Exception {
        select("Hotel");
        click(menuItem("Configuração", "Configuração selecionada", "Interromper threads"));
        File log = new File(confs, "hotel/NabsToErp-Hotel.log");
        StandIns.await("interrompida", () -> String.join("\n", StandIns.lines(log)).contains("Finalizado NabsToErpThread"));
        StandIns.write(new File(StandIns.NABS_DATA, "fe1/pending"), "depois de iniciar");
        // 1.5 seconds is longer than the one-second poll set by StandIns.config, so a running
        // thread would have taken the record by now.
        Thread.sleep(1500);
        assertEquals(1, StandIns.lines("fe1", "pending").size());
        select("Hotel");
        click(menuItem("Configuração", "Configuração selecionada", "Iniciar threads"));
        StandIns.await("processado", () -> StandIns.lines("fe1", "pending").isEmpty());
        assertTrue(StandIns.lines("fe1", "delivered").contains("depois de iniciar"));
    }

    @Test
    @Order(9)
    void removesTheSelectedConfiguration() throws Exception {
        int before = tabs().getTabCount();
        select("Novo 1");
        Configuration conf = ((Map<Component, Configuration>) field("mapComponentConfiguration", Map.class)).get(tabs().getSelectedComponent());
        assertTrue(new File(confs, conf.getId()).isDirectory());
        click(menuItem("Configuração", "Configuração selecionada", "Remover"));
        StandIns.await("removida", () -> tabs().getTabCount() == before - 1);
        assertFalse(tabTitles().contains("Novo 1"));
        assertFalse(new File(confs, conf.getId()).exists());
    }

    @Test
    @Order(10)
    void trayMenuOpensTheController() throws Exception {
        SwingUtilities.invokeAndWait(() -> frontEnd.setVisible(false));
        java.awt.MenuItem open = field("menuItem1", java.awt.MenuItem.class);
        assertEquals("Abrir controlador", open.getLabel());
        // The first listener is called directly with a null event, so it must not read its event.
        SwingUtilities.invokeAndWait(() -> open.getActionListeners()[0].actionPerformed(null));
        assertTrue(frontEnd.isVisible());
        assertEquals("Sair", field("menuItem2", java.awt.MenuItem.class).getLabel());
    }

    @Test
    @Order(11)
    void connectsAgainWhenTheBackEndComesBack() throws Exception {
        // Killing the BackEnd must make the window log the disconnection; the new one writes to
        // stdout2 so the first output is kept.
        backEnd.destroy();
        backEnd.waitFor();
        StandIns.await("desconectado", () -> connectionLog().contains("DESCONECTADO do BackEnd!"));
        backEnd = StandIns.start(home, new File(home, "stdout2"), "br.com.ixritro.sync.BackEnd");
        // Length 3 means the phrase occurs exactly twice; DESCONECTADO do BackEnd! does not count,
        // since the words after CONECTADO differ.
        StandIns.await("reconectado", () -> connectionLog().split("CONECTADO ao BackEnd!", -1).length == 3);
        StandIns.await("abas", () -> tabs().getTabCount() > 0);
    }

    private String backEndLog() throws Exception {
        File log = new File(confs, "out-err.log");
        // Returns an empty string until the BackEnd creates the file, so awaits can poll before it
        // exists; ISO-8859-1 maps every byte to a character, so decoding never fails.
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    private java.util.Properties onDisk(String id) throws Exception {
        // Reads a fresh Configuration from the folder, so results reflect what is on disk, not the
        // window's objects.
        Configuration conf = new Configuration(new File(confs, id));
        conf.load();
        return conf.getProperties();
    }

    private <T> T field(String name, Class<T> type) throws Exception {
        // getDeclaredField throws NoSuchFieldException if a FrontEnd field is renamed, and cast
        // throws if its type changes; most helpers and tests depend on these names.
        Field f = FrontEnd.class.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(frontEnd));
    }

    private String connectionLog() throws Exception {
        return field("jtaConnectionLog", JTextArea.class).getText();
    }

    private JTabbedPane tabs() throws Exception {
        return field("tabs", JTabbedPane.class);
    }

    private JTable table() throws Exception {
        return field("jTable1", JTable.class);
    }

    private JTextArea logArea(String key) throws Exception {
        return (JTextArea) field("mapNameJTextArea", Map.class).get(key);
    }

    private List<String> tabTitles() throws Exception {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs().getTabCount(); i++) {
            titles.add(tabs().getTitleAt(i));
        }
        return titles;
    }

    private void select(String title) throws Exception {
        int index = tabTitles().indexOf(title);
        assertTrue(index >= 0, title);
        SwingUtilities.invokeAndWait(() -> {
            try {
                tabs().setSelectedIndex(index);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private int rowOf(String key) throws Exception {
        for (int i = 0; i < table().getRowCount(); i++) {
            // Column 0 holds Property objects whose getValue is the property key; the first
            // matching row wins, and -1 means no row.
            if (((Property) table().getModel().getValueAt(i, 0)).getValue().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private String[] valueByKey(String key) throws Exception {
        int row = rowOf(key);
        // The label comes from Property.toString and the value is the cell in column 1 taken as a
        // String; the key must have a row.
        return new String[]{table().getModel().getValueAt(row, 0).toString(), (String) table().getModel().getValueAt(row, 1)};
    }

    private JMenuItem menuItem(String... path) throws Exception {
        javax.swing.MenuElement current = frontEnd.getJMenuBar();
        for (String name : path) {
            javax.swing.MenuElement next = null;
            // A JMenu's items live in its popup menu, so the walk descends through getPopupMenu;
            // at each level the last item with a matching text is taken.
            for (javax.swing.MenuElement e : current instanceof JMenu ? ((JMenu) current).getPopupMenu().getSubElements() : current.getSubElements()) {
                if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(name)) {
                    next = e;
                }
            }
            // Fails naming the first path step that has no item.
            assertTrue(next != null, name);
            current = next;
        }
        return (JMenuItem) current;
    }

    private AbstractButton button(String text) throws Exception {
        // Only Salvar maps to jButton2; any other text gives jbCancel.
        return text.equals("Salvar") ? field("jButton2", AbstractButton.class) : field("jbCancel", AbstractButton.class);
    }

    private static void click(AbstractButton button) throws Exception {
        // doClick runs the listeners on the event thread and invokeAndWait returns after them, but
        // results that come from the BackEnd arrive later, which is why tests await after
        // clicking.
        SwingUtilities.invokeAndWait(button::doClick);
    }
}
