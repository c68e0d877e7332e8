package bql.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the listed test classes together as one JUnit suite.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	GrammarTest.class,
	Grammarv2Test.class,
	TranslateTest.class,
	EvaluationTest.class,
	ProgramsTest.class,
	BqlFirstRunVisitorTest.class
})
public class AllTests {
}
