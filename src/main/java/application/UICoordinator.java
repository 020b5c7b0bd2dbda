/*
 * Builds and drives the JavaFX window of a wizard that imports a health export, lets the user pick
 * entries and an occupation, writes the chosen data to files and offers the resulting zip for
 * upload. A fixed frame holds a header, a left navigation column of five panes and a footer. Each
 * step's content is rebuilt on demand and swapped into the center through changeView. updateNav
 * decides which navigation panes are clickable and highlighted. Fields carry state between steps:
 * the dropped file name, the parser, the reused entry list, the save directory, the temp files and
 * the zip path.
 */
package application;

import application.customviews.EntryView;
import application.customviews.FileView;
import application.customviews.SubEntryView;
import application.enums.EntryType;
import application.enums.NavState;
import application.helpers.ChangeViewCallback;
import application.helpers.Utils;
import application.helpers.WorkWhileProgressThread;
import application.helpers.wrappers.Element;
import application.helpers.wrappers.Occupation;
import application.helpers.wrappers.WrappedException;
import application.helpers.wrappers.WriteSelection;
import application.parsing.ParsingWrapper;
import application.parsing.ReadHandler;
import application.res.Backgrounds;
import application.res.Colors;
import application.res.Occupations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.application.HostServices;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

/**
 * Implements ChangeListener<Boolean> so that it can be registered on each entry view's selection;
 * changed keeps a count of checked entries and moves the navigation based on that count.
 */
public class UICoordinator implements ChangeListener<Boolean>{

	/**
	 * Callback wrapper around this coordinator, handed to every worker thread started from the
	 * navigation.
	 */
	private ChangeViewCallback cb;
	private Scene scene;
	private BorderPane frame;
	/**
	 * Path of the dropped file as taken from the dragboard; it stays null until a drop, and
	 * checkFile and the intro handlers test for that.
	 */
	private String filename;
	private Label ddlabel;
	private Label wrong_file;
	/**
	 * One long-lived list of entry views and separators, filled by fillDataList and reparented
	 * into each new overview view. It is read by the select buttons, by createTempFiles and by the
	 * result summary, so selections survive leaving and re-entering the selection step.
	 */
	private VBox datalist;
	private Stage stage;
	/**
	 * Parser built from the chosen file in fillDataList; later used to write the temp files and
	 * the zip.
	 */
	private ParsingWrapper worker;
	/**
	 * Target directory for the zip. It defaults to the user's home the first time the overview is
	 * built, and a non-null value is one of the two conditions for unlocking the review step.
	 */
	private File dirForSaving;
	private File fileForSaving;
	/**
	 * Description-to-file map of the written temp files; null after a write failure, in which case
	 * the review grid shows errorWritingFiles instead.
	 */
	private HashMap<String,File> filesInTempWithDesc;
	private CheckBox privAgree;
	/**
	 * Net count of entry checkboxes turned on minus those turned off, maintained by changed.
	 */
	private int selectCount = 0;
	private Label path;
	/**
	 * Click handler leading to the privacy view. It is reassigned on each updateNav call and
	 * reused by the intro view's link button, so updateNav must run before getIntroView builds
	 * that button.
	 */
	private EventHandler<MouseEvent> toPrivacyView;
	private HostServices hostServices;
	/**
	 * Four-level occupation choice; replaced with a fresh "not set" value every time the selection
	 * form is built.
	 */
	private Occupation occupation;
	private String errorWritingFiles = "";
	/**
	 * The five navigation panes; their backgrounds, borders and click handlers are rewritten by
	 * updateNav.
	 */
	private BorderPane start;
	private BorderPane select;
	private BorderPane inspect;
	private BorderPane result;
	private BorderPane privacy;

	/**
	 * Order matters here. The labels and list must exist before setUpFrame, which also runs
	 * updateNav(INIT) and so sets toPrivacyView before getIntroView binds it to the privacy
	 * button. The frame's minimum size follows the scene, so the layout fills the 800 by 650 start
	 * window and tracks later resizes.
	 */
	public UICoordinator(){
		cb = new ChangeViewCallback(this);
		datalist = new VBox();
		datalist.setId("datalist");
		datalist.setBorder(Utils.darkBlueBorder);
		ddlabel = new Label("Drag health file to me!");
		wrong_file = new Label();
		wrong_file.setId("error");
		frame = setUpFrame();
		scene = new Scene(frame,800,650);
		frame.minHeightProperty().bind(Bindings.createDoubleBinding(() ->
				scene.getHeight(),
				scene.heightProperty()));
		frame.minWidthProperty().bind(Bindings.createDoubleBinding(() -> 
				scene.getWidth(),
				scene.widthProperty()));
		changeView(getIntroView());
		// The stylesheet is looked up next to this class and added to the scene, so it applies to
		// every view swapped in later.
		String css = this.getClass().getResource("style.css").toExternalForm();
		scene.getStylesheets().add(css);
	}
	

	/**
	 * Must be set before any link or file browser button is clicked, because those handlers call
	 * showDocument on it.
	 */
	public void setHostServices(HostServices hs) {
		this.hostServices = hs;
	}
	
	/**
	 * Each nav pane shows an icon in its center, holds an empty label on its right as the tooltip
	 * anchor, and carries its tooltip text as user data; setNavElemActive reads both. Each pane's
	 * minimum height is one fifth of the nav column height, so the five panes split the column
	 * evenly.
	 */
	private BorderPane setUpFrame() {
		BorderPane frame = new BorderPane();
		frame.setId("frame");
		BorderPane header = new BorderPane();
		Label title = new Label("Contribute Health Data");
		header.setCenter(title);
		ImageView logo = new ImageView(new Image(this.getClass().getResourceAsStream("RI_Logo_weiss_en.png")));
		logo.setFitWidth(258.29999999999995);
		logo.setFitHeight(74.32499999999999);
		header.setLeft(logo);
		header.setId("frameheader");
		frame.setTop(header);
		VBox nav = new VBox();
		nav.setMinWidth(100);
		nav.setId("navigation");
		nav.setFillWidth(true);
		int buttonCount = 5;
		this.privacy = new BorderPane();
		privacy.minHeightProperty().bind(Bindings.createDoubleBinding(() -> nav.getHeight() / buttonCount,
				nav.heightProperty()));
		ImageView dsgvoImage = new ImageView(new Image(this.getClass().getResourceAsStream("dsgvo.png")));
		privacy.setCenter(dsgvoImage);
		privacy.setRight(new Label());
		// User data doubles as the tooltip text, read through toString in setNavElemActive.
		privacy.setUserData("Privacy policy");
		nav.getChildren().add(privacy);

		this.start = new BorderPane();
		ImageView startImage = new ImageView(new Image(this.getClass().getResourceAsStream("start2.png")));
		start.setCenter(startImage);
		start.minHeightProperty().bind(Bindings.createDoubleBinding(() -> nav.getHeight() / buttonCount,
				nav.heightProperty()));
		start.setCenter(startImage);
		start.setRight(new Label());
		start.setUserData("Data import");
		nav.getChildren().add(start);

		this.select = new BorderPane();
		select.minHeightProperty().bind(Bindings.createDoubleBinding(() -> nav.getHeight() / buttonCount,
				nav.heightProperty()));
		ImageView selectImage = new ImageView(new Image(this.getClass().getResourceAsStream("select.png")));
		select.setCenter(selectImage);
		select.setRight(new Label());
		select.setUserData("Data selection");
		nav.getChildren().add(select);

		this.inspect = new BorderPane();
		inspect.minHeightProperty().bind(Bindings.createDoubleBinding(() -> nav.getHeight() / buttonCount,
				nav.heightProperty()));
		ImageView inspectImage = new ImageView(new Image(this.getClass().getResourceAsStream("inspect.png")));
		inspect.setCenter(inspectImage);
		inspect.setRight(new Label());
		inspect.setUserData("Review selection");
		nav.getChildren().add(inspect);

		this.result = new BorderPane();
		result.minHeightProperty().bind(Bindings.createDoubleBinding(() -> nav.getHeight() / buttonCount,
				nav.heightProperty()));
		ImageView resultImage = new ImageView(new Image(this.getClass().getResourceAsStream("result.png")));
		result.setCenter(resultImage);
		result.setRight(new Label());
		result.setUserData("Data upload");
		nav.getChildren().add(result);

		frame.setLeft(nav);
		// Sets the initial highlighting and, as a side effect, fills the toPrivacyView field that
		// the intro view needs.
		updateNav(NavState.INIT);
		
		
		BorderPane footer = new BorderPane();
		footer.setId("framefooter");
		footer.setCenter(new Label("This tool was created in cooperation with the Chair of Legal Informatics of the Northfield Institute\n"
				+"Source of icons: Icons8.de"));
		frame.setBottom(footer);
		// The column's minimum height is the frame height minus header, footer and twice the
		// shared border's bottom inset. For example, a 650 frame with an 80 header, a 40 footer
		// and an inset of 2 gives 526. The value is recomputed only when the frame height changes.
		nav.minHeightProperty().bind(Bindings.createDoubleBinding(() ->  
				frame.getHeight() - header.getHeight() - footer.getHeight() - Utils.darkBlueBorder.getInsets().getBottom()*2,
				frame.heightProperty()));
		return frame;
	}

	/**
	 * Rebuilds all step handlers on every call and then applies one state. Privacy is made active
	 * first. The chosen state then marks each of the other four panes as selected (red border),
	 * active (clickable), inactive (grey, no clicks) or only deselected. A deselected pane keeps
	 * the background and handlers from the previous state, so PRIVACY_STATEMENT and START_AGAIN
	 * leave earlier clickability in place. Each enum value matches at most one of the independent
	 * ifs.
	 */
	public void updateNav(NavState state) {

		// Shows a spinner, then starts a background thread with the flag set to true and the
		// callback built on this coordinator. This handler does nothing further, so any later view
		// change has to come back through cb.
		EventHandler<MouseEvent> toOverview = new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				changeView(getProgressView("Reading file..."));
				WorkWhileProgressThread t = new WorkWhileProgressThread(cb,true);
				t.start();
			}
		};

		// Builds a fresh intro view whose checkbox starts unchecked, so the state falls back to
		// INIT even when a file is already known. The label keeps naming that file.
		EventHandler<MouseEvent> toIntroView = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0) {
				changeView(getIntroView());
				updateNav(NavState.INIT);
				if (filename == null){
					ddlabel.setText("Drag health file to me!");
				}else{
					ddlabel.setText(String.format("The following file was found: \n%s", filename));
				}
			}
		};

		// Same pattern as the overview handler, with its own spinner text and the thread flag set
		// to false.
		EventHandler<MouseEvent> toInspectView = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0) {
				changeView(getProgressView("Creating files..."));
				WorkWhileProgressThread t = new WorkWhileProgressThread(cb, false);
				t.start();
			}
		};

		// Writes the zip synchronously and stores its path before building the result view. That
		// view reads fileForSaving for its drag content, its file browser button and its text, so
		// swapping the two steps would build it with an old or null file.
		EventHandler<MouseEvent> toResultView = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0) {
				fileForSaving = worker.writeToZipFile(filesInTempWithDesc, dirForSaving);
				changeView(getResultView());
				updateNav(NavState.RESULT);

			}
		};

		// Kept in a field because the intro view's link button reuses the same handler.
		this.toPrivacyView = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0) {
				changeView(getPrivacyView());
				updateNav(NavState.PRIVACY_STATEMENT);
			}
		};

		// Used once a file has been accepted. The rebuilt view has a new unchecked box, so setting
		// it to true fires its listener. That listener reruns checkFile, which reapplies
		// IMPORT_GIVEN for a valid file.
		EventHandler<MouseEvent> returnToIntroView = new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0) {
				changeView(getIntroView());
				updateNav(NavState.IMPORT_GIVEN);
				privAgree.setSelected(true);
				ddlabel.setText(String.format("The following file was found: \n%s", filename));
			}
		};		

		// Rebuilding the overview resets the path label to the home-directory wording, so the
		// label is overwritten afterwards with the directory actually chosen.
		EventHandler<MouseEvent> returnToOverview = new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				changeView(getOverviewView());
				updateNav(NavState.DATA_AND_PATH_SELECTED);
				path.setText(String.format("You chose to save your data at %s. Click again if you still wish to change it.", 
						dirForSaving.getAbsolutePath()));
			}
		};





		// Privacy stays reachable from every state.
		setNavElemActive(privacy, toPrivacyView);
		if (state == NavState.PRIVACY_STATEMENT) {
			setNavElemSelected(privacy, toPrivacyView);
			setNavElemDeselected(start);
			setNavElemDeselected(select);
			setNavElemDeselected(inspect);
			setNavElemDeselected(result);

		}
		if (state == NavState.INIT) {
			setNavElemActive(start, returnToIntroView);
			setNavElemSelected(start, toIntroView);
			setNavElemInactive(select);
			setNavElemInactive(inspect);
			setNavElemInactive(result);

		}
		if (state == NavState.IMPORT_GIVEN) {
			setNavElemSelected(start, returnToIntroView);
			setNavElemActive(select, toOverview);
			setNavElemInactive(inspect);
			setNavElemInactive(result);

		}
		if (state == NavState.SELECT_DATA) {
			setNavElemActive(start, returnToIntroView);
			setNavElemSelected(select, toOverview);
			setNavElemInactive(inspect);
			setNavElemInactive(result);
		}
		if (state == NavState.DATA_AND_PATH_SELECTED) {
			setNavElemActive(start, returnToIntroView);
			setNavElemSelected(select, returnToOverview);
			setNavElemActive(inspect, toInspectView);
			setNavElemInactive(result);
		}
		if (state == NavState.START_AGAIN) {
			setNavElemSelected(start, returnToIntroView);
			setNavElemDeselected(select);
			setNavElemDeselected(inspect);
			setNavElemDeselected(result);
		}
		// Temp files exist here, so the result step becomes clickable; the error variant below
		// only clears result's border, leaving it as it was.
		if (state == NavState.INSPECT) {
			setNavElemActive(start, returnToIntroView);
			setNavElemActive(select, returnToOverview);
			setNavElemSelected(inspect, toInspectView);
			setNavElemActive(result, toResultView);
		}
		if (state == NavState.INSPECT_WITH_ERROR) {
			setNavElemActive(start, returnToIntroView);
			setNavElemActive(select, returnToOverview);
			setNavElemSelected(inspect, toInspectView);
			setNavElemDeselected(result);
		}
		if (state == NavState.RESULT) {
			setNavElemActive(start, returnToIntroView);
			setNavElemActive(select, returnToOverview);
			setNavElemActive(inspect, toInspectView);
			setNavElemSelected(result, toResultView);
		}
	}

	/**
	 * Gives the pane a tooltip built from its user data. The tooltip is shown on hover at the
	 * pane's top-right corner, anchored on the empty right label, and hidden on exit or by
	 * auto-hide. Each call creates a new tooltip and replaces the earlier enter and exit handlers.
	 */
	private void setNavElemActive(BorderPane element, EventHandler<MouseEvent> onClick) {
		element.setBackground(Backgrounds.darkBlueBackground);
		element.setBorder(null);
		
		Tooltip tooltip = new Tooltip(element.getUserData().toString());
		element.setOnMouseEntered(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Maps the layout bounds' max X and min Y to the screen, so the tooltip opens
				// beside the pane rather than over its icon.
				Point2D p = element.localToScreen(element.getLayoutBounds().getMaxX(), element.getLayoutBounds().getMinY());
				((Label) element.getRight()).setTooltip(tooltip);
				tooltip.show((Label) element.getRight(), p.getX(), p.getY());
				tooltip.setAutoHide(true);
			}
		});
		element.setOnMouseExited(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				tooltip.hide();
			}
		});
		element.setOnMouseClicked(onClick);
		
	}

	/**
	 * Clears the enter handler and the click handler, so the pane shows no tooltip and does
	 * nothing. An exit handler from an earlier active state is left in place and only hides a
	 * tooltip.
	 */
	private void setNavElemInactive(BorderPane element) {
		element.setBackground(Backgrounds.greyBackground);
		element.setOnMouseEntered(null);
		element.setBorder(null);
		element.setOnMouseClicked(null);
	}

	/**
	 * Leaves the hover handlers alone, so the tooltip is whatever an earlier active call
	 * installed.
	 */
	private void setNavElemSelected(BorderPane element, EventHandler<MouseEvent> onClick) {
		element.setBackground(Backgrounds.darkBlueBackground);
		element.setBorder(Utils.redBorder);
		element.setOnMouseClicked(onClick);
	}
	
	private void setNavElemDeselected(BorderPane element) {
		element.setBorder(null);
	}

	/**
	 * Call once after construction. It attaches the scene built in the constructor and shows the
	 * window, and it keeps the stage as owner for the directory chooser.
	 */
	public void setStage(Stage stage) {
		this.stage = stage;
		stage.setScene(scene);
		stage.setTitle("Contribute Health Data");
		stage.getIcons().add(new Image(this.getClass().getResourceAsStream("RI_Logo_blau_en_short.png")));
		stage.show();
	}

	/**
	 * Each view gets a new scroll pane that replaces the old frame center. fitToWidth makes the
	 * view follow the viewport width. The binding keeps the view's minimum width at the scroll
	 * pane's computed minimum, recomputed whenever the frame width changes.
	 */
	public void changeView(Pane view){
		ScrollPane scroll = new ScrollPane();
		scroll.setContent(view);
		scroll.setId("scroll");
		frame.setCenter(scroll);

		scroll.getStyleClass().add("edge-to-edge");
		view.minWidthProperty().bind(Bindings.createDoubleBinding(() -> 
		frame.getCenter().minWidth(0.0),
		frame.widthProperty()));
		scroll.setFitToWidth(true);
	}

	public Scene getScene(){
		return this.scene;
	}

	/**
	 * Builds step one: explanatory text, a help link, a drop zone for the export, the file-type
	 * warning, the consent checkbox and a button to the privacy view. Moving on is gated in
	 * checkFile, which runs after a drop and on every checkbox change. ddlabel and wrong_file are
	 * shared fields, so their text survives rebuilding this view.
	 */
	private VBox getIntroView() {
		VBox container = new VBox();
		container.setId("container");
		container.getChildren().add(new Label("This tool allows iPhone users to analyse and export selected parts of their phones health data export. It's intended to be used for gathering health data for scientific research in cooperation with the Chair of Legal Informatics from Northfield Institute.\n\nBy merely using this tool, no data will be disclosed to us. To contribute your data, you will have to uploaded the file created by using this tool to our nextcloud server. Your data will be anonymized and only containing the information you selected. You can check that by inspecting the created zip file or the source code.\n\nTo get started, you have to insert your health file in the field below and agree to our privacy policy. Then use the navigation on the left to continue. If you need help exporting your health data you may look at the information from apple support linked below."));
		Label appleLink = new Label("https://support.apple.com/guide/iphone/share-health-and-fitness-data-iph27f6325b2/ios");
		container.getChildren().add(appleLink);
		appleLink.setTextFill(Colors.grey);
		// The link turns blue while hovered and back to grey on exit.
		appleLink.setOnMouseEntered(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				appleLink.setTextFill(Colors.blue);
			}
		});
		appleLink.setOnMouseExited(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				appleLink.setTextFill(Colors.grey);
			}
		});
		// Opens the help page through host services, so hostServices must be set by then. A
		// malformed URL is silently ignored.
		appleLink.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				try {
					hostServices.showDocument(new URL("https://support.apple.com/guide/iphone/share-health-and-fitness-data-iph27f6325b2/ios").toExternalForm());
				} catch (MalformedURLException e) {

				}

			}
		});
		HBox ddTarget = new HBox();
		ddTarget.setId("ddTarget");
		ddlabel.setId("ddLabel");
		// The drop zone spans the container, and its label spans the drop zone, so the whole strip
		// accepts drops.
		ddTarget.minWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(), 
				container.widthProperty()));
		ddlabel.minWidthProperty().bind(Bindings.createDoubleBinding(() -> ddTarget.getWidth(),
				ddTarget.widthProperty()));

		ddTarget.getChildren().add(ddlabel);
		// Accepts a drag only when it carries files and does not start from the drop zone itself.
		// Consuming the event keeps it from reaching the parents.
		ddTarget.setOnDragOver(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				if (event.getGestureSource() != ddTarget &&
						event.getDragboard().hasFiles()) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
				event.consume();
			}
		});
		// The file name is stored before checkFile runs, since checkFile and every later step read
		// the field.
		ddTarget.setOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				boolean success = false;
				if (db.hasFiles()) {
					// the file list prints as "[path]", strip the brackets
					filename = db.getFiles().toString()
							.replace("[", "").replace("]", "");
					ddlabel.setText(String.format("The following file was found: \n%s", filename));
					checkFile(filename);
					success = true;
				}
				// Tells the drag source whether files were taken.
				event.setDropCompleted(success);
				event.consume();
			}
		});
		container.getChildren().add(ddTarget);
		container.getChildren().add(wrong_file);
		privAgree = new CheckBox();
		privAgree.setText("I read the privacy statement and agree to the processing my data under these terms.");
		privAgree.setWrapText(true);
		privAgree.setStyle("-fx-font-family: \"Arial\"");
		// Any toggle rechecks the current file, so unchecking sends the nav back to INIT even when
		// the file is valid.
		privAgree.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				checkFile(filename);					
			}
		});
		privAgree.minWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(), 
				container.widthProperty()));
		container.getChildren().add(privAgree);
		
		// Uses the handler field set by updateNav, which the constructor runs before this view is
		// first built.
		HBox gotToPrivacyView = new HBox();
		gotToPrivacyView.setPrefHeight(50);
		gotToPrivacyView.setId("goToPriv");
		BorderPane button = new BorderPane();
		button.setCenter(new Label("(Privacy policy? I didn't see a thing... Please take me there!)"));
		button.setOnMouseClicked(toPrivacyView);
		button.setId("goToPrivButton");
		gotToPrivacyView.getChildren().addAll(button);
		HBox.setHgrow(button, Priority.ALWAYS);
		container.getChildren().add(gotToPrivacyView);
		
		return container;
	}

	/**
	 * Decides the start-step state from the name's ending and the consent box. A name ending in
	 * .xml or .zip gives IMPORT_GIVEN when the box is checked and INIT otherwise. Any other
	 * non-null name gives INIT plus a warning, and a null name changes nothing. For example,
	 * "export.zip" unchecked clears the warning and gives INIT, and checking the box then gives
	 * IMPORT_GIVEN. The test is case-sensitive, so "EXPORT.ZIP" counts as wrong.
	 */
	private void checkFile(String filename) {
		if (filename != null && (filename.endsWith(".xml") || filename.endsWith(".zip"))){
			if (privAgree.isSelected()) {
				updateNav(NavState.IMPORT_GIVEN);
			}else {
				this.updateNav(NavState.INIT);
			}
			wrong_file.setText("");
		}else if (filename != null){
			updateNav(NavState.INIT);
			wrong_file.setText("You might have selected the wrong file: You can either insert the ziped export or the xml file!");
		}

	}


	/**
	 * Spinner view shown while a worker thread runs. No progress value is set, so the indicator
	 * spins indeterminately.
	 */
	public VBox getProgressView(String text) {

		VBox container = new VBox();
		container.setId("container");
		Label l = new Label(text);
		container.getChildren().add(l);
		ProgressIndicator indicator = new ProgressIndicator();
		container.getChildren().add(indicator);
		return container;
	}

	/**
	 * The grid of file tiles is filled only from the width listener, so it gets content on first
	 * layout and is rebuilt on every resize. Each rebuild clears the grid. It then lays out one
	 * FileView per temp file, or shows errorWritingFiles when filesInTempWithDesc is null.
	 */
	public VBox getInspectView(){
		VBox container = new VBox();
		container.setId("container");
		container.setPadding(new Insets(0,0,5,0));
		Label l = new Label("Now you can inspect the files which will be created by your selection. Just click on the files and read to your hearts content. \n\nIf you want to change something, just return to the previous step and adjust your selection. If everything is fine then just continue to the next step.");
		container.getChildren().add(l);
		GridPane files = new GridPane();
		files.setBorder(Utils.darkBlueBorder);
		int oneFileViewWidth = 300;
		// Left plus right border insets, truncated to int; used in both the grid's max width and
		// the column count.
		int filesBorderWidth = (int) (files.getBorder().getInsets().getLeft() + files.getBorder().getInsets().getRight());
		container.getChildren().add(files);
		// Caps the grid at a whole number of 300-pixel columns plus its border. A width of 950
		// with a 4-pixel border gives floor(946/300)=3 columns, so the cap is 3*300+4=904.
		files.maxWidthProperty().bind(Bindings.createDoubleBinding(() ->
		Math.floor((container.getWidth() -  filesBorderWidth)/ oneFileViewWidth) * oneFileViewWidth + filesBorderWidth,
		container.widthProperty()));

		container.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				int col = 0;
				int row = 0;
				// Tiles fill row by row and wrap after colElems; with the example above, tile four
				// goes to row 1, column 0. If the container is narrower than one column plus
				// border, colElems is 0, col never equals it after incrementing, and all tiles
				// land in row 0. HashMap key order is unspecified, so tile order can differ
				// between runs.
				int colElems = (int) ((container.getWidth() -  filesBorderWidth)/ oneFileViewWidth);
				if (filesInTempWithDesc != null) {
					files.getChildren().clear();
					for(String desc: filesInTempWithDesc.keySet()) {
						files.add(new FileView(filesInTempWithDesc.get(desc), desc, hostServices), col, row);
						col++;
						if (col == colElems) {
							row++;
							col = 0;
						}
					}
				}else {
					files.getChildren().clear();
					files.getChildren().add(new Label(errorWritingFiles));
				}
			}
		});
		return container;
	}

	/**
	 * Builds step two: the occupation form, the save-path label, four shortcut buttons and the
	 * shared datalist. Reaching review needs at least one checked entry and a save directory. The
	 * first build sets dirForSaving and nothing here clears it, so after that only the count gates
	 * the step.
	 */
	public VBox getOverviewView(){
		VBox container = new VBox();
		container.setId("container");
		container.getChildren().add(new Label("Now it's time for you to select the data you wish to contribute. You may contribute the data from your file and additonally your occupation. Let's start with that one."));

		Pane selectionForm = getJobSelection(container);
		container.getChildren().add(selectionForm);
		BorderPane selectSavePath = new BorderPane();
		String currentUsersHomeDir = System.getProperty("user.home");
		// Only the first build sets the default, so a directory picked earlier survives later
		// rebuilds. The label below still names the home directory in every case.
		if (this.dirForSaving == null){
			dirForSaving = new File(currentUsersHomeDir);
		}
		path = new Label(String.format("We will save your data at your home directory, which is %s. If you wish to choose another directory, just click here.",
				currentUsersHomeDir));
		selectSavePath.setCenter(path);
		path.minWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(), 
				container.widthProperty()));
		// Cancelling the chooser returns null and keeps the old directory. A new directory only
		// advances the nav when something is already checked; otherwise the state stays as it was.
		path.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				DirectoryChooser dirChooser = new DirectoryChooser();
				dirChooser.setTitle("Save Data");
				File chosenDir = dirChooser.showDialog(stage);
				if (chosenDir != null) {
					dirForSaving = chosenDir;
					path.setText(String.format("You chose to save your data at %s. Click again if you still wish to change it.", 
							dirForSaving.getPath()));

					if (selectCount > 0) {
						updateNav(NavState.DATA_AND_PATH_SELECTED);
					}
				}
			}
		});
		path.setOnMouseEntered(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				path.setTextFill(Colors.blue); 
			}
		});
		path.setOnMouseExited(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				path.setTextFill(Color.BLACK);
			}
		});
		container.getChildren().add(selectSavePath);
		container.getChildren().add(new Label("Now let's continue with the data from your health file. To select the categories you from your file, tap on the corresponding items in the list at the bottom of this page. You can also choose to ony select a subset of these categories in case of your date of birth, workouts and records. You can see the existing categories by clicking on the arrows on the left. Information about the categories can be found on the right."
				+"  \n\nYou may also use the buttons below for specific selections. We provided you with two preselections you may choose which are according to our research interest."
				+"To continue to the next step you need to select at least one item from the list at the bottom to contribute."));
		HBox selectButtons = new HBox();
		VBox.setVgrow(selectButtons, Priority.ALWAYS);  
		selectButtons.setId("selectButtons");
		BorderPane selectAll = new BorderPane();
		selectAll.setCenter(new Label("Select all"));
		// Checks every entry view. The instanceof test skips separators and message rows.
		selectAll.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				for (Node n : datalist.getChildren()) {
					if (n instanceof EntryView) {
						EntryView i = (EntryView) n;
						i.setSelected(true, true);
					}	
				}
			}
		});
		BorderPane deselectAll = new BorderPane();
		deselectAll.setCenter(new Label("Deselect all"));
		// Moves the nav back to SELECT_DATA before unchecking, so the review step is locked even
		// if no entry reports a change.
		deselectAll.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				updateNav(NavState.SELECT_DATA);
				for (Node n : datalist.getChildren()) {
					if (n instanceof EntryView) {
						EntryView i = (EntryView) n;
						i.setSelected(false, true);
					}	
				}

			}
		});
		BorderPane selectCurrentResearchMinimum = new BorderPane();
		Label l = new Label("Select basic research interests");
		l.setWrapText(true);
		selectCurrentResearchMinimum.minHeightProperty().bind(
				Bindings.createDoubleBinding(() -> l.getMaxHeight(), l.maxHeightProperty()));
		selectCurrentResearchMinimum.maxHeightProperty().bind(
				Bindings.createDoubleBinding(() -> l.getMaxHeight(), l.maxHeightProperty()));
		selectCurrentResearchMinimum.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> l.getWidth(), l.widthProperty()));
	
		selectCurrentResearchMinimum.setCenter(l);
		selectCurrentResearchMinimum.setOnMouseClicked(new EventHandler<MouseEvent>() {

			// Starts from a clean slate by unchecking every entry. It then checks sex and region
			// code and picks single sub-items: the year of the date of birth and the StepCount
			// records. All other types stay unchecked.
			@Override
			public void handle(MouseEvent arg0) {
				for (Node n : datalist.getChildren()) {
					if (n instanceof EntryView) {
						EntryView i = (EntryView) n;
						i.setSelected(false, true);
					}	
				}

				for (Node n : datalist.getChildren()) {
					if (n instanceof EntryView) {
						EntryView i = (EntryView) n;
						if (i.getEntryType().equals(EntryType.BIOLOGICAL_SEX) || i.getEntryType().equals(EntryType.REGION_CODE)) {
							i.setSelected(true, true);
						}
						if (i.getEntryType().equals(EntryType.DATE_OF_BIRTH)) {
							i.selectSubelement("Year");
						}
						if (i.getEntryType().equals(EntryType.RECORD)) {
							i.selectSubelement("StepCount");
						}
					}
				}

			}

		});
		BorderPane selectCurrentResearchAdvanced = new BorderPane();
		Label lAdvanced = new Label("Select advanced research interests");
		lAdvanced.setWrapText(true);
		selectCurrentResearchAdvanced.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> lAdvanced.getWidth(), lAdvanced.widthProperty()));
	
		selectCurrentResearchAdvanced.setCenter(lAdvanced);
		selectCurrentResearchAdvanced.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				// Same reset as the basic preset, then the basic picks plus a wider set of record
				// types and four workout kinds.
				for (Node n : datalist.getChildren()) {
					if (n instanceof EntryView) {
						EntryView i = (EntryView) n;
						i.setSelected(false, true);
					}	
				}

				for (Node n : datalist.getChildren()) {
					if (n instanceof EntryView) {
						EntryView i = (EntryView) n;
						if (i.getEntryType().equals(EntryType.BIOLOGICAL_SEX) || i.getEntryType().equals(EntryType.REGION_CODE)) {
							i.setSelected(true, true);
						}
						if (i.getEntryType().equals(EntryType.DATE_OF_BIRTH)) {
							i.selectSubelement("Year");
						}
						if (i.getEntryType().equals(EntryType.RECORD)) {
							i.selectSubelement("StepCount");
							i.selectSubelement("RestingHeartRate");
							i.selectSubelement("BodyMass");
							i.selectSubelement("Height");
							i.selectSubelement("RespiratoryRate");
							i.selectSubelement("SwimmingStrokeCount");
							i.selectSubelement("DistanceSwimming");
							i.selectSubelement("SleepAnalysis");
							i.selectSubelement("DistanceWalkingRunning");
							i.selectSubelement("HeartRate");
							i.selectSubelement("DistanceCycling");
							i.selectSubelement("HeartRateVariabilitySDNN");
						}
						if (i.getEntryType().equals(EntryType.WORKOUT)) {
							i.selectSubelement("Cycling");
							i.selectSubelement("Walking");
							i.selectSubelement("Running");
							i.selectSubelement("Swimming");
						}
					}
				}

			}
		});
		
		// Button order in the row is select all, advanced, basic, deselect.
		selectButtons.getChildren().addAll(selectAll, selectCurrentResearchAdvanced, selectCurrentResearchMinimum, deselectAll);
		// Each button gets a quarter of the row after subtracting 30; an 830-wide row gives
		// (830-30)/4=200 per button.
		selectAll.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> (selectButtons.getWidth() - 30) / 4, selectButtons.widthProperty()));
		deselectAll.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> (selectButtons.getWidth() - 30) / 4, selectButtons.widthProperty()));
		selectCurrentResearchAdvanced.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> (selectButtons.getWidth() - 30) / 4, selectButtons.widthProperty()));
		selectCurrentResearchMinimum.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> (selectButtons.getWidth() - 30) / 4, selectButtons.widthProperty()));
		// The binding only ever returns the constant 80, so each button's max height is fixed at
		// 80 whatever its height does.
		selectAll.maxHeightProperty().bind(
				Bindings.createDoubleBinding(() -> 80.0, selectAll.heightProperty()));
		selectCurrentResearchMinimum.maxHeightProperty().bind(
				Bindings.createDoubleBinding(() -> 80.0, selectCurrentResearchMinimum.heightProperty()));
		selectCurrentResearchAdvanced.maxHeightProperty().bind(
				Bindings.createDoubleBinding(() -> 80.0, selectCurrentResearchAdvanced.heightProperty()));
		deselectAll.maxHeightProperty().bind(
				Bindings.createDoubleBinding(() -> 80.0, deselectAll.heightProperty()));
		
		container.getChildren().add(selectButtons);

		deselectAll.requestFocus();
		BorderPane datacontainer = new BorderPane();
		datacontainer.setPadding(new Insets(5));
		datacontainer.setId("datacontainer");
		// Reparents the shared datalist into this view. JavaFX removes a node from its old parent
		// when it is added elsewhere, so an earlier overview no longer holds it.
		datacontainer.setCenter(this.datalist);
		container.getChildren().add(datacontainer);
		datacontainer.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> container.getWidth(), container.widthProperty()));
		datacontainer.maxWidthProperty().bind(
				Bindings.createDoubleBinding(() -> container.getWidth(), container.widthProperty()));
		// Min and max width both follow the container, pinning the list to exactly its width.
		datalist.minWidthProperty().bind(
				Bindings.createDoubleBinding(() -> container.getWidth(), container.widthProperty()));
		datalist.maxWidthProperty().bind(
				Bindings.createDoubleBinding(() -> container.getWidth(), container.widthProperty()));
		
		return container;

	}

	/**
	 * Picks the occupation level by prefix length. An empty prefix gives the full first level.
	 * Lengths 1, 2 and 3 give levels two to four, filtered to entries starting with the prefix;
	 * "not set" is kept so the reset value is always listed. Longer prefixes return null. For
	 * example, a level-two value whose first two characters are "21" gives a third-level list of
	 * entries starting with "21".
	 */
	private ObservableList<String> getOccupationList(String prefix){
		Predicate<String> prefixPred = new Predicate<String>() {

			@Override
			public boolean test(String t) {
				if (!(t.startsWith(prefix) || t.equals("not set"))) {
					return false;
				}
				return true;
			}
		};
		if (prefix.length() == 0){
			return Occupations.JOBS_LEVEL_1;
		}else if (prefix.length() == 1) {
			return Occupations.JOBS_LEVEL_2.filtered(prefixPred);
		}else if (prefix.length() == 2){
			return Occupations.JOBS_LEVEL_3.filtered(prefixPred);
		}else if (prefix.length() == 3) {
			return Occupations.JOBS_LEVEL_4.filtered(prefixPred);
		}
		return null;
	}

	/**
	 * Creates a disabled combo box as wide as the container minus twice its right border inset;
	 * 400 wide with a 2-pixel inset gives 396. The container needs a border, because getBorder is
	 * read on every width change.
	 */
	private ComboBox<String> getComboBox(Pane container){
		ComboBox<String> box = new ComboBox<String>();
		box.setDisable(true);
		box.setBackground(Backgrounds.lightGreyBackground);
		box.minWidthProperty().bind(Bindings.createDoubleBinding(() -> 
		container.getWidth() - 2*container.getBorder().getInsets().getRight(), 
		container.widthProperty()));
		box.maxWidthProperty().bind(Bindings.createDoubleBinding(() -> 
		container.getWidth() - 2*container.getBorder().getInsets().getRight(), 
		container.widthProperty()));
		return box;	
	}
	/**
	 * Chains four combo boxes so each choice fills and enables the next. A value's first 1, 2 or 3
	 * characters become the prefix for the next level's list, and "not set" clears and disables
	 * everything below. Setting the next box to "not set" fires that box's own listener, which
	 * cascades the reset further down. This keeps occupation's lower levels in step with the
	 * visible boxes.
	 */
	private Pane getJobSelection(Pane container){
		Label addJob = new Label("In the box on the left you may select your occupation (or the most similar one to your occupation). From top to bottom you will get more specific selections. This is completely optional but of great interest for our research.");

		VBox comboContainer = new VBox();
		
		comboContainer.setBorder(Utils.darkBlueBorder);
		ComboBox<String> levelOne = getComboBox(comboContainer);
		ComboBox<String> levelTwo = getComboBox(comboContainer);
		ComboBox<String> levelThree = getComboBox(comboContainer);
		ComboBox<String> levelFour = getComboBox(comboContainer);
		levelOne.setStyle("-fx-font-family :\"Arial\"");
		levelOne.setItems(getOccupationList(""));
		levelOne.setDisable(false);
		// The start value is set before the listener is attached, so no change event fires for it;
		// occupation is created with the same value to match.
		levelOne.setValue("not set");
		this.occupation = new Occupation("not set");
		levelOne.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				occupation.setLevelOne(newValue);
				if (newValue.equals("not set")){
					levelTwo.setDisable(true);
					occupation.setLevelTwo(null);
					levelTwo.setItems(null);
				}else{
					// The first character of the chosen entry is its level-two prefix.
					String prefix = newValue.charAt(0) + "";
					levelTwo.setItems(getOccupationList(prefix));
					levelTwo.setDisable(false);
					levelTwo.setValue("not set");
				}		
			}
		});
		levelTwo.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				occupation.setLevelTwo(newValue);
				// A null value is handled like "not set", so the levels below are reset in either
				// case.
				if (newValue == null || newValue.equals("not set")){
					levelThree.setItems(null);
					occupation.setLevelThree(null);
					levelThree.setDisable(true);
				}else{
					// The value must have at least two characters; they form the level-three
					// prefix.
					String prefix = newValue.substring(0, 2);
					levelThree.setItems(getOccupationList(prefix));
					levelThree.setDisable(false);
					levelThree.setValue("not set");
				}
			}
		});
		levelThree.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				occupation.setLevelThree(newValue);
				if (newValue == null || newValue.equals("not set")){
					occupation.setLevelFour(null);
					levelFour.setItems(null);
					levelFour.setDisable(true);
				}else{
					// The first three characters of the value form the level-four prefix.
					String prefix = newValue.substring(0, 3);
					levelFour.setItems(getOccupationList(prefix));
					levelFour.setDisable(false);
					levelFour.setValue("not set");
				}

			}
		});
		// The last level only records its value, since nothing lies below it.
		levelFour.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				occupation.setLevelFour(newValue);
			}
		});
		comboContainer.getChildren().add(levelOne);
		comboContainer.getChildren().add(levelTwo);
		comboContainer.getChildren().add(levelThree);
		comboContainer.getChildren().add(levelFour);

		HBox jobInfo = new HBox();
		jobInfo.setId("jobInfo");
		// jobInfo spans the container width. The explanatory label takes at most half of it, and
		// the combo column grows into the rest through Hgrow. The combo column is at least as tall
		// as the label.
		jobInfo.minWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(),
				container.widthProperty()));
		jobInfo.maxWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(),
				container.widthProperty()));
		jobInfo.maxHeightProperty().bind(Bindings.createDoubleBinding(() -> jobInfo.getPrefHeight(),
				jobInfo.prefHeightProperty()));
		comboContainer.minHeightProperty().bind(Bindings.createDoubleBinding(() -> addJob.getHeight(), addJob.heightProperty()));
		addJob.maxWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth()/2, 
				container.widthProperty()));
		HBox.setHgrow(comboContainer, Priority.ALWAYS);	
		jobInfo.getChildren().add(comboContainer);
		jobInfo.getChildren().add(addJob);
		return jobInfo;
	}

	/**
	 * Runs the import. For a zip it extracts the export XML to a temp file, then builds the parser
	 * and refills the shared datalist. It adds one EntryView per available entry, each followed by
	 * a separator and registered with this class for selection counting. The list is cleared
	 * first, so a second call replaces earlier entries. Failures surface as WrappedException
	 * carrying a message meant for the user.
	 */
	public void fillDataList() throws WrappedException {
		datalist.getChildren().clear();
		File file;
		// Any name containing ".zip" takes the archive path.
		if (filename.contains(".zip")){
			try {
				ZipFile f = new ZipFile(filename);
				// The export is read from this fixed path inside the archive; if that entry is
				// missing, the all-lowercase path is tried.
				String xmlFileName = "apple_health_export/Export.xml";
				// The temp copy is removed when the JVM exits.
				file = Files.createTempFile("health_data", "__Export.xml").toFile();
				file.deleteOnExit();

				ZipEntry xml = f.getEntry(xmlFileName);
				if (xml == null){
					xml = f.getEntry(xmlFileName.toLowerCase());
				}
				// Both streams close when the block ends. Bytes are copied in 1024-byte chunks
				// until read returns -1.
				try (
						BufferedInputStream is = new BufferedInputStream(f.getInputStream(xml));
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));){
					byte[] buffer = new byte[1024];
					int bytesRead = is.read(buffer);
					while(bytesRead > -1){
						out.write(buffer,0,bytesRead);
						bytesRead = is.read(buffer);
					}
				}
				f.close();
			} catch (Exception e) {
				throw new WrappedException(e, "Your zip file couldn't be read. You might want to try and insert the unzipped file.");
			}	
		}else{
			file = new File(filename);
		}
		try {
			this.worker = new ParsingWrapper(file);
		}catch(Exception e) {
			throw new WrappedException(e, "Your xml file couldn't be read.");
		}
		ReadHandler read = this.worker.getRead();
		// For types in ALL_ME_ONES, export date and region code are always added. Date of birth
		// and every other field are skipped when missing, empty or "not set". Date of birth also
		// gets its split parts as sub-items.
		for (EntryType type: EntryType.ALL_ME_ONES){
			EntryView ev;
			if (type.equals(EntryType.EXPORT_DATE)){
				ev = new EntryView(new Element(type, read.getExportDate()));
			}
			else if (type.equals(EntryType.REGION_CODE)){
				ev = new EntryView(new Element(type, read.getRegionCode()));
			}
			else if (type == EntryType.DATE_OF_BIRTH){
				String value = read.getDateOfBirth();
				if (value == null || value.equals("") || value.equals("not set")){
					continue;
				}
				ev = new EntryView(new Element(type, read.getDateOfBirth()), read.getSplitDateOfBirth());
			}else{
				String value = read.getMeInfo(type);
				if (value == null || value.equals("") || value.equals("not set")){
					continue;
				}
				ev = new EntryView(new Element(type, value));
			}
			
			// Min and max width are both the list width minus twice its right border inset, so
			// every row is exactly that wide.
			ev.maxWidthProperty().bind(Bindings.createDoubleBinding(() -> datalist.getWidth() - 2 * datalist.getBorder().getInsets().getRight(),
					datalist.widthProperty()));
			ev.minWidthProperty().bind(Bindings.createDoubleBinding(() -> datalist.getWidth() - 2 * datalist.getBorder().getInsets().getRight(),
					datalist.widthProperty()));
			datalist.getChildren().add(ev);
			datalist.getChildren().add(getSeparator(datalist));
			ev.addCheckListener(this);
		}

		// Types in ALL_SEPARATE_ONES are added only when the file holds at least one of them. The
		// count becomes the entry's value, and workouts and records carry their sub-types.
		for (EntryType type: EntryType.ALL_SEPARATE_ONES){
			int n = read.getTypeNumber(type);
			if (n > 0) {
				EntryView ev;
				if (type == EntryType.WORKOUT){
					ev = new EntryView(new Element(type, n + ""), read.getSubWorkouts());
				}else if (type == EntryType.RECORD){
					ev = new EntryView(new Element(type, n + ""), read.getSubRecords());
				}else{
					ev = new EntryView(new Element(type, n + ""));
				}
				ev.addCheckListener(this);
				ev.maxWidthProperty().bind(Bindings.createDoubleBinding(() -> datalist.getWidth() - 2 * datalist.getBorder().getInsets().getRight(),
						datalist.widthProperty()));
				ev.minWidthProperty().bind(Bindings.createDoubleBinding(() -> datalist.getWidth() - 2 * datalist.getBorder().getInsets().getRight(),
						datalist.widthProperty()));
				datalist.getChildren().add(ev);
				datalist.getChildren().add(getSeparator(datalist));
			}
		}
		// drop the trailing separator
		if (datalist.getChildren().size() > 0) {
			// Every entry is appended with exactly one separator after it, so the last child is a
			// separator whenever the list is non-empty.
			datalist.getChildren().remove(datalist.getChildren().size() - 1);
		}

	}


	/**
	 * Plain centered message used for error rows in the data list.
	 */
	private BorderPane getEmptyFileView(String text) {
		BorderPane p = new BorderPane();
		p.setCenter(new Label(text));
		return p;
	}

	/**
	 * Appends a message row to the shared list. It is not an EntryView, so every selection loop
	 * skips it.
	 */
	public void setErrorReadingFile(String text) {
		datalist.getChildren().add(getEmptyFileView(text));
	}

	/**
	 * Clearing the map makes the review grid show this text instead of file tiles on its next
	 * rebuild.
	 */
	public void setErrorWritingTempFiles(String text) {
		this.filesInTempWithDesc = null;
		this.errorWritingFiles = text;
	}

	/**
	 * Horizontal line from x 0 to the pane's width minus twice its right border inset, tracking
	 * width changes; the pane must have a border.
	 */
	private BorderPane getSeparator(Pane toBind) {
		BorderPane p = new BorderPane();
		Line line = new Line();
		line.setStartX(0);
		line.setStartY(0);
		line.setEndY(0);
		line.endXProperty().bind(
				Bindings.createDoubleBinding(() -> toBind.getWidth() - 2 * toBind.getBorder().getInsets().getRight(),
						toBind.widthProperty()));
		line.setStroke(Colors.darkGrey);
		p.setCenter(line);
		return p;

	}

	/**
	 * Builds the final step from fileForSaving and the current selection, so toResultView must
	 * write the zip first. It offers three ways to hand the file over: a web page, a drag source
	 * and the file browser. It also shows a read-only text with the path and server address, and a
	 * summary of the occupation levels and each checked entry.
	 */
	public VBox getResultView() {
		VBox container = new VBox();
		container.setId("container");
		Label done = new Label("You have succesfully created the data. To contribute to our research database you need to  upload it to our nextcloud server. For easy access you can use the buttons below.\n"
				+ "If you have any more questions concerning our research or how your data will be stored, feel free to write us at chair@university.example.");
		container.getChildren().add(done);
		HBox nextcloudHelp = new HBox();
		nextcloudHelp.setId("nextcloudHelp");
		nextcloudHelp.minWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(), 
				container.widthProperty()));
		BorderPane goToNextcloud = new BorderPane();
		goToNextcloud.setId("goToNextcloud");
		Label nextcloudText = new Label("Open nextcloud web page!");
		goToNextcloud.setCenter(nextcloudText);
		goToNextcloud.setLeft(new ImageView(new Image(this.getClass().getResourceAsStream("internet.png"),64, 64,true,true)));
		goToNextcloud.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				// A malformed URL is silently ignored.
				try {
					hostServices.showDocument(new URL("https://cloud.university.example/index.php/s/SHARE_TOKEN").toExternalForm());
				} catch (MalformedURLException e) {
				}

			}
		});
		nextcloudHelp.getChildren().add(goToNextcloud);

		// Holds the single zip file, placed on the dragboard as a file list when a drag starts.
		List<File> clipboardFiles = new ArrayList<File>();
		clipboardFiles.add(this.fileForSaving);

		BorderPane showInFileBrowser = new BorderPane();
		showInFileBrowser.setId("openFileInFileBrowser");
		Label openInFileBrowserText = new Label("Open file in filebrowser!");
		showInFileBrowser.setCenter(openInFileBrowserText);
		showInFileBrowser.setLeft(new ImageView(new Image(this.getClass().getResourceAsStream("filepath.png"),64, 64,true,true)));
		showInFileBrowser.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				// Opens the folder that contains the zip, not the zip itself.
				hostServices.showDocument(fileForSaving.getParent());

			}
		});
		BorderPane dragToNextcloud = new BorderPane();
		dragToNextcloud.setId("dragToServer");
		dragToNextcloud.setCenter(new Label("Drag me to nextcloud server!"));
		dragToNextcloud.setLeft(new ImageView(new Image(this.getClass().getResourceAsStream("archive.png"),64, 64,true,true)));
		// The hand cursor is set on the whole scene and reset to the default on exit.
		dragToNextcloud.setOnMouseEntered(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				scene.setCursor(Cursor.OPEN_HAND);
			}
		});
		dragToNextcloud.setOnMouseExited(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				scene.setCursor(Cursor.DEFAULT);
			}
		});
		dragToNextcloud.setOnDragDetected(new EventHandler<MouseEvent>(){

			@Override
			public void handle(MouseEvent event) {
				// ANY lets the drop target choose copy, move or link.
				Dragboard db = dragToNextcloud.startDragAndDrop(TransferMode.ANY);
				ClipboardContent content = new ClipboardContent();

				content.put(DataFormat.FILES, clipboardFiles);

				db.setContent(content);

				event.consume();				
			}

		});
		HBox.setHgrow(showInFileBrowser, Priority.ALWAYS);
		HBox.setHgrow(dragToNextcloud, Priority.ALWAYS);
		HBox.setHgrow(goToNextcloud, Priority.ALWAYS);
		nextcloudHelp.getChildren().add(dragToNextcloud);
		nextcloudHelp.getChildren().add(showInFileBrowser);
		container.getChildren().add(nextcloudHelp);

		// Read-only text area, so the path and address can still be copied by hand.
		TextArea copyable = new TextArea(String.format("The buttons aren't working for you? Then you might need the following information:"
				+ "\nSaved Data: %s\nNextcloud server: %s", this.fileForSaving.getAbsolutePath(), "https://cloud.university.example/index.php/s/SHARE_TOKEN"));
		copyable.setEditable(false);
		copyable.setWrapText(true);
		copyable.setId("buttonProblems");
		copyable.setFocusTraversable(false);
		copyable.setPrefHeight(70);
		container.getChildren().add(copyable);

		VBox selectedData = new VBox();
		selectedData.minWidthProperty().bind(Bindings.createDoubleBinding(() -> container.getWidth(), 
				container.widthProperty()));
		container.getChildren().add(selectedData);
		selectedData.setId("savedOverview");
		selectedData.setBorder(Utils.darkBlueBorder);
		Label savedOverview = new Label("You included the following data in your zip file");
		savedOverview.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
				selectedData.widthProperty()));
		selectedData.getChildren().add(savedOverview);
		savedOverview.setStyle("-fx-font-weight: bold");

		// Occupation levels are listed top-down and stop at the first one still "not set",
		// matching the reset cascade in the selection form.
		if (!this.occupation.getLevelOne().equals("not set")) {

			Label x = new Label(String.format("%s - %s : %s", 
					EntryType.JOB.getValue(), "Major group", occupation.getLevelOne()));
			x.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
					selectedData.widthProperty()));
			selectedData.getChildren().add(x);
			selectedData.getChildren().add(this.getSeparator(selectedData));
			if (!this.occupation.getLevelTwo().equals("not set")) {
				Label x2 = new Label(String.format("%s - %s : %s", 
						EntryType.JOB.getValue(), "Sub-major group", occupation.getLevelTwo()));
				x2.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
						selectedData.widthProperty()));
				selectedData.getChildren().add(x2);
				selectedData.getChildren().add(this.getSeparator(selectedData));
				if (!this.occupation.getLevelThree().equals("not set")) {
					Label x3 = new Label(String.format("%s - %s : %s", 
							EntryType.JOB.getValue(), "Minor group", occupation.getLevelThree()));
					x3.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
							selectedData.widthProperty()));
					selectedData.getChildren().add(x3);
					selectedData.getChildren().add(this.getSeparator(selectedData));
					if (!this.occupation.getLevelFour().equals("not set")) {
						Label x4 = new Label(String.format("%s - %s : %s", 
								EntryType.JOB.getValue(), "Unit group", occupation.getLevelFour()));
						x4.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
								selectedData.widthProperty()));
						selectedData.getChildren().add(x4);
						selectedData.getChildren().add(this.getSeparator(selectedData));
					}
				}
			}

		}

		// Only checked entries are listed. Workouts, records and date of birth list each chosen
		// sub-item: counts with shortened names for the first two, and the raw part value for date
		// of birth. Other types show their value, with activity summaries worded as a count.
		for (Node n : datalist.getChildren()) {
			if (n instanceof EntryView) {
				EntryView i = (EntryView) n;
				EntryType type = i.getEntryType();
				Label x;
				if (i.getSelected()) {
					if (type.equals(EntryType.WORKOUT) || type.equals(EntryType.RECORD) || type.equals(EntryType.DATE_OF_BIRTH)){
						List<SubEntryView> subSelected = i.getSelectedSubElements();
						for (SubEntryView s : subSelected) {
							// The count wording is built first and replaced below for date of
							// birth.
							x = new Label(String.format("%s - %s, Number of entries : %s",
									type.getValue(), Utils.shortenHKStrings(s.getName()), s.getValue()));
							if (type.equals(EntryType.DATE_OF_BIRTH)) {
								x = new Label(String.format("%s - %s : %s",
										type.getValue(), s.getName(), s.getValue()));
							}
							x.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
									selectedData.widthProperty()));
							selectedData.getChildren().add(x);
							selectedData.getChildren().add(this.getSeparator(selectedData));
						}
					}else {
						String value = i.getValue();
						x = new Label(String.format("%s : %s", type.getValue(), value));
						if (type.equals(EntryType.ACTIVITY_SUMMARY)) {
							x = new Label(String.format("%s, Number of entries: %s", type.getValue(), value));
						}
						x.minWidthProperty().bind(Bindings.createDoubleBinding(() -> selectedData.getWidth(), 
								selectedData.widthProperty()));
						selectedData.getChildren().add(x);
						selectedData.getChildren().add(this.getSeparator(selectedData));
					}
				}	
			}
		}
		return container;

	}

	/**
	 * Static privacy statement: section headers at 22 and 16 px, with body labels stretched to the
	 * container width.
	 */
	public VBox getPrivacyView() {
		VBox container = new VBox();
		container.setId("container");

		container.getChildren().add(getHeaderLabel("Privacy Statement",22));
		container.getChildren().add(getContentLabel("Responsible party:\n"
				+ "Chair of legal informatics\n"
				+ "Northfield Institute\n"
				+ "Campus Building 1\n"
				+ "00000 Sampletown\n"
				+ "Contact person:  Prof. Dr.-Ing. Jane Doe (chair@university.example)"
				,container));

		container.getChildren().add(getContentLabel("The protection of your privacy is of great importance to us. Therefore, we would like to inform you about the specifics regarding the processing of your data.",container));

		container.getChildren().add(getHeaderLabel("1. Data collection, processing, and storage",16));
		container.getChildren().add(getContentLabel("You can use our tool without having to disclose any information regarding your person. But the tool enables you to disclose personal data which may in particular include biometric data and health data. Among others, it is possible to give information about your heart rate, weight, height, type and amount of walking activities (flights climbing, walking, running), or menstrual cycle. Additionally, you may inform us about your occupation or the given choice closest to your actual occupation. The decision on which data you wish to share with us is completely up to you. We will only collect the data you have actively selected. Because of the design of the tool, it will be impossible for us to identify you from the collected data. The only possible way for us to infer your identity will be by using the IP address assigned to you at the moment you upload the data. This IP address will only be stored for a limited amount of time. After that period has passed it will not be possible to identify your data anymore. Furthermore, organizational measures prevent processors of your data from accessing the documented IP addresses.\n\n"
				+ "The data will be used for the purpose of testing the efficiency and robustness of technical methods for anonymization and pseudonymization. "
				+ "Please be aware that during this research it might be possible to identify your data set, but it still will not be possible to identify you as a person. "
				+ "That means that after the initial anonymization process it will not be possible to identify you with the collected data. After the anonymization process, your data will not be personal data according to Art. 4 Nr. 1 GDPR anymore.\n\n"
				+"We are aware that the collected data may contain biometric data and health data in line of Art. 4 Nr. 14 and 15 GDPR and thus may contain especially sensitive data. "
				+"This sensitive data will be addressed with the appropriate care and diligence."
				,container));

		container.getChildren().add(getHeaderLabel("2. Data transfers",16));
		container.getChildren().add(getContentLabel("The data will only be used for the purpose of scientific research. Regarding the transfer it is e.g., planned to share some of the anonymized data with an Indian university in the course of a research cooperation. Additionally, the data will be stored for future research projects (e.g., bachelor or master thesis).\n\n"
				+"Non anonymized data will never be transferred or disclosed."
				,container));

		container.getChildren().add(getHeaderLabel("3. Lawfulness of processing",16));
		container.getChildren().add(getContentLabel("The processing is based on Art. 9 (2) j) GDPR in combination with § 23 (1) SaarlDSG. The data will be anonymized in line of § 23 (1) SaarlDSG."
				,container));
		container.getChildren().add(getHeaderLabel("4. Your rights",16));
		container.getChildren().add(getContentLabel("As a data subject you have the following rights regarding your personal data:\n\n"
				+ "You have the right of access on whether or even which of your data is processed (Art. 15 GDPR). "
				+ "You have the right of rectification and / or completion of your data in case it is incorrect or incomplete (Art. 16 GDPR). "
				+ "According to Art. 17 GDPR you have the right to erasure of your data as well as according to Art. 18 GDPR the right to restriction of processing. "
				+ "In line of Art. 20 GDPR you have the right to data portability. You also have the right to object the processing (Art. 21 GDPR).\n\n"
				+ "Additionally, you have the right to submit a complaint to a supervisory authority in case that you believe the processing of your data to violate the regulations of the GDPR.\n\n"
				+ "Please be aware that your data will be anonymized a short amount of time after the collection and thus will not be personal data any longer. "
				+ "It will only be possible to exercise your rights as a data subject in the time your data is not yet completely anonymized."
				,container));

		container.getChildren().add(getHeaderLabel("5. Contacts",16));
		container.getChildren().add(getContentLabel("You may file complaints at the data protection officer of Northfield Institute:\n"
				+ "John Roe\n"
				+ "privacy@university.example\n"
				+ "Postal address:\n"
				+ "Facility Example Road\n"
				+ "Post-office box 00 00 00\n"
				+ "00000 Sampletown\n\n"
				+ "Alternatively, you may directly contact Prof. Dr.-Ing. Jane Doe (chair@university.example)."
				,container));

		return container;
	}

	/**
	 * Bold label whose font size in pixels is passed in through inline CSS.
	 */
	private Label getHeaderLabel(String text, int size) {
		Label res = new Label(text);
		res.setStyle("-fx-font-weight: bold; -fx-font-size: " + size + "px;");
		return res;
	}

	/**
	 * Label whose minimum width tracks the container, so long text wraps at the container edge.
	 */
	private Label getContentLabel(String text, Pane container) {
		Label res = new Label(text);
		res.minWidthProperty().bind(Bindings.createDoubleBinding(() -> 
		container.getWidth(),
		container.widthProperty()));
		return res;
	}

	/**
	 * Writes the entries checked in datalist, plus the occupation, to files through the parser.
	 * fillDataList must have run first so that worker exists. The returned map feeds the review
	 * grid and later the zip.
	 */
	public void createTempFiles() throws WrappedException{

		this.filesInTempWithDesc = this.worker.writeSelectedDataToFiles(new WriteSelection(datalist), occupation);
	}

	/**
	 * Receives every registered entry checkbox change: true adds one and false subtracts one. With
	 * a positive count and a save directory the nav moves to DATA_AND_PATH_SELECTED, otherwise to
	 * SELECT_DATA. For example, checking two entries and unchecking one leaves 1 and keeps review
	 * unlocked; unchecking the other drops the count to 0 and locks it.
	 */
	@Override
	public void changed(ObservableValue<? extends Boolean> checkbox, Boolean oldValue, Boolean newValue) {
		if (newValue) {
			selectCount = selectCount + 1 ;
		}else{
			selectCount = selectCount - 1;
		}
		if (selectCount > 0 && dirForSaving != null) {
			updateNav(NavState.DATA_AND_PATH_SELECTED);
		}else {
			updateNav(NavState.SELECT_DATA);
		}
	}
}
