package bql.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the four listed test classes together as one JUnit suite.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	GrammarTest.class,
	Grammarv2Test.class,
	TranslateTest.class,
	EvaluationTest.class
})
public class AllTests {
}
